package com.galsario.remote.player;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.galsario.remote.keyboard.mvp.view.impl.ImeKeyboardView;
import com.galsario.remote.session.gesture.TouchOverlayController;
import com.galsario.zoom.ZoomController;

/**
 * The remote screen's container: it holds the video, the gesture pad that takes the touches and
 * the overlays, and is the view the system soft keyboard types into.
 */
public class PlayerView extends RelativeLayout {

    private final TouchOverlayController gesturePad;
    private ImeKeyboardView softKeyboard;

    public PlayerView(Context context, int serverType, ZoomController zoomController) {
        super(context);
        gesturePad = new TouchOverlayController(this, serverType, zoomController);
    }

    public TouchOverlayController getGesturePad() {
        return gesturePad;
    }

    public void setSoftkeyboard(ImeKeyboardView keyboard) {
        this.softKeyboard = keyboard;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return softKeyboard != null;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return softKeyboard != null ? softKeyboard.onCreateInputConnection(this, outAttrs) : null;
    }
}
