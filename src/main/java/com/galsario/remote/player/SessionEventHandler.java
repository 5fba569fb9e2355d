package com.galsario.remote.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsario.remote.enterprise.R;

/**
 * Main-thread handler of a session screen: the presenter posts its UI work and sends its numbered
 * session messages through it.
 */
public class SessionEventHandler extends Handler {

    /**
     * How touches on the remote screen are interpreted. The ordinal is what is saved and passed to
     * the hint dialogs.
     */
    public enum TouchMode {
        GESTURE_MODE,
        TRACKPAD_MODE,
        VIEWER_MODE,
        UNDEFINED_MODE;

        /**
         * Returns null for a value that is no ordinal of this enum.
         */
        public static TouchMode get(int ordinal) {
            TouchMode[] modes = values();
            return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : null;
        }

        /**
         * Display name of the mode for the mode toast: trackpad mode, otherwise touch mode.
         */
        public String toString(Context context) {
            return context.getString(this == TRACKPAD_MODE ? R.string.gesture_mode_trackpad : R.string.gesture_mode);
        }
    }

    public SessionEventHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
