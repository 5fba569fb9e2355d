/*
 * Events raised by toolbar keys, which the presenter turns into popup, keyboard-switch, restore
 * and reset actions.
 */
package com.galsario.remote.keyboard.mvp.controller;

public interface KeyboardCallback {
    void onShow();

    void onKeyboardShow();

    void onHide();

    void onReset();
}
