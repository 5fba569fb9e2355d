/*
 * Declares Result, the immutable pair of a mode code and an OnTouchListener returned by
 * TouchListenerBuilderImpl.build. The listener is null in mouse mode.
 */
package com.galsario.remote.session.touch2;

import android.view.View;

public interface TouchListenerBuilder {
    class Result {
        public final int mode;
        public final View.OnTouchListener listener;

        public Result(int mode, View.OnTouchListener listener) {
            this.mode = mode;
            this.listener = listener;

        }
    }
}
