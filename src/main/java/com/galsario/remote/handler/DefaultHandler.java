/*
 * Handler tied to the Looper of whichever thread constructs it.
 */
package com.galsario.remote.handler;

import android.os.Handler;

public class DefaultHandler extends Handler {
    public DefaultHandler() {
        super();
    }
}
