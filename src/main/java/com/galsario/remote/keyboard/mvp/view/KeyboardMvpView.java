/*
 * Declares the contract for an on-screen keyboard view. Callers set its height, per-id margins and
 * listeners, then show or hide it against an anchor view. StateListener hears about a show, a
 * layout swap and a dismissal, each with the Keyboard involved. SizeListener hears about the
 * summed margin and the view size. release ends use of the object.
 */
package com.galsario.remote.keyboard.mvp.view;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

public interface KeyboardMvpView {
    interface StateListener {
        void onShown(int id, Keyboard keyboard);

        void onKeyboardSwapped(int id, Keyboard oldKeyboard, Keyboard newKeyboard);

        void onDismissed(int id, Keyboard keyboard);
    }

    interface SizeListener {
        void onMarginChanged(int id, int sizeX);

        void onSizeChanged(int id, int sizeX, int sizeY);
    }

    void setHeight(int height);

    void setMargin(int id, int size);

    void clearMargins();

    void setSizeListener(SizeListener sizeListener);

    void setStateListener(StateListener stateListener);

    void setKeyActionListener(KeyboardView.OnKeyboardActionListener keyActionListener);

    boolean isShowing();

    boolean show(View anchorView);

    boolean hide(View anchorView);

    void reset();

    Keyboard getKeyboard();

    void updateKeyboard();

    void invalidateKeys();

    void release();
}
