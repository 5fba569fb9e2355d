/*
 * Contract for incoming key input: callers register the keyboard's keys and a callback, then feed
 * in hardware key events, key actions or single characters.
 */
package com.galsario.remote.keyboard.mvp.presenter;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.keyboard.mvp.controller.KeyboardCallback;

import java.util.List;

public interface KeyboardInput {

    void setKeys(List<Keyboard.Key> keys, KeyboardCallback outputCallback);

    void clear();

    boolean onKeyEvent(View view, int keyCode, KeyEvent event);

    boolean onKeyAction(int keyCode, int action);

    boolean onCharacter(char ch);
}
