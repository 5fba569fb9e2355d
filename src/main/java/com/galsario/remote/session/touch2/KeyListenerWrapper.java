/*
 * Logs each key event at trace level and forwards it to a replaceable OnKeyListener delegate. It
 * returns false when no delegate is set, which lets subclasses such as RemoteKeyListener call
 * super as a fallback.
 */
package com.galsario.remote.session.touch2;

import android.view.KeyEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyListenerWrapper implements View.OnKeyListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    private View.OnKeyListener listener;

    public KeyListenerWrapper () {
    }

    public KeyListenerWrapper(View.OnKeyListener listener) {
        setListener(listener);
    }

    public void setListener(View.OnKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        logger.trace("keyCode:{}, event:{}", keyCode, event);
        if (listener != null) {
            return listener.onKey(v, keyCode, event);
        }
        return false;
    }
}
