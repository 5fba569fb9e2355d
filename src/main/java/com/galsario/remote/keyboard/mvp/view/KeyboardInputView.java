/*
 * Declares what an input-side keyboard object must do: take settings and a layout id, handle raw
 * key events as a View.OnKeyListener, accept margin changes through MarginListener, show or hide
 * the soft input against an anchor view, and build the InputConnection for a target view.
 */
package com.galsario.remote.keyboard.mvp.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.keyboard.mvp.controller.KeyboardCallback;
import com.galsario.remote.keyboard.mvp.controller.KeyboardSettings;

import java.util.List;

public interface KeyboardInputView extends View.OnKeyListener {
    interface MarginListener {
        void onMarginChanged(int id, int size);
    }

    void setup(Context context, int layoutId, KeyboardSettings settings);

    boolean isActive();

    void attach(Context ctx);

    MarginListener getMarginListener();

    void updateStickyKeys(List<Keyboard.Key> keys, KeyboardCallback callback);

    boolean show(View anchorView);

    boolean hide(View anchorView);

    InputConnection onCreateInputConnection(View targetView, EditorInfo attribute);
}
