/*
 * Contract for the soft keyboard side, which tracks a changing set of keys and turns each
 * primary-code press and release into output.
 */
package com.galsario.remote.keyboard.mvp.presenter;

import android.inputmethodservice.Keyboard;

import com.galsario.remote.keyboard.mvp.controller.KeyboardCallback;

import java.util.List;

public interface KeyboardOutput {

    void addKeys(List<Keyboard.Key> keys);

    void removeKeys(List<Keyboard.Key> keys);

    void onKeyPress(int primaryCode, KeyboardCallback outputCallback);

    void onKeyRelease(int primaryCode, KeyboardCallback outputCallback);
}
