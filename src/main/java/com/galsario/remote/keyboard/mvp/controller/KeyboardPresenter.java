/*
 * Contract for a controller that builds a session's on-screen keyboards, shows and hides them in
 * groups, and reports their visibility, size and margins to listeners. In the implementation, init
 * must run before the other calls, and release undoes it. bindActivity and unbindActivity are
 * paired around an activity.
 */
package com.galsario.remote.keyboard.mvp.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.galsario.remote.keyboard.mvp.view.KeyboardInputView;
import com.galsario.remote.keyboard.mvp.view.KeyboardMvpView;
import com.galsario.remote.session.SessionView;

public interface KeyboardPresenter {

    /**
     * Each single part sets one bit: SYSTEM 2, TOOLBAR 4, CUSTOMIZED 8. A combined part ORs them,
     * so SYSTEM_TOOLBAR is 6, CUSTOMIZED_TOOLBAR is 12 and ALL is 14.
     */
    enum KeyboardPart {
        NONE(0x0),
        SYSTEM(0x1 << 1),
        TOOLBAR(0x1 << 2),
        CUSTOMIZED(0x1 << 3),
        SYSTEM_TOOLBAR(SYSTEM.flags | TOOLBAR.flags),
        CUSTOMIZED_TOOLBAR(CUSTOMIZED.flags | TOOLBAR.flags),
        ALL(SYSTEM.flags | CUSTOMIZED.flags | TOOLBAR.flags);

        private final int flags;

        KeyboardPart(int flags) {
            this.flags = flags;
        }
    }

    enum KeyboardType {
        KEYBOARD_TYPE_NORMAL,
        KEYBOARD_TYPE_URL,
        KEYBOARD_TYPE_PASSWORD,
        KEYBOARD_TYPE_NUMBER,
    }

    boolean init(Context context,
                 ViewGroup container,
                 int type,
                 KeyboardInputView systemKeyboard,
                 SessionView.ViewListener listener,
                 Handler handler,
                 KeyboardSettings settings);

    void release(Context context);

    void bindActivity(Activity activity);

    void unbindActivity(Activity activity);

    void showAll();

    void hideAll();

    /**
     * For a combined part, the implementation returns true only when every member part is showing.
     */
    boolean isShowing(KeyboardPart part);

    void setVisibilityListener(VisibilityListener l);

    void setLayoutListener(KeyboardMvpView.SizeListener l);

    void setBottomMargin(int id, int value);

    void onOrientationChanged(int orientation);
}
