/*
 * Android Handler that passes each message to the Callback given at construction.
 */
package com.galsario.remote.whiteboard;

import android.os.Handler;

public class CallbackHandler extends Handler {
	public CallbackHandler(Callback callback) {
		super(callback);
	}
}
