/*
 * Extends the shared alert dialog fragment with an optional session id taken from the "sessionId"
 * argument, read before the parent builds the dialog; getSessionId returns null when that key is
 * absent.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.os.Bundle;

public class SessionIdDialog extends AlertDialogFragment {
    private Long mSessionId = null;

    public Long getSessionId() {
        return mSessionId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments().containsKey("sessionId")) {
            mSessionId = getArguments().getLong("sessionId");
        }
        return super.onCreateDialog(savedInstanceState);
    }
}
