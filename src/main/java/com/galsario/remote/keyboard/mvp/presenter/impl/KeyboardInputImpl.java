/*
 * Forwards physical key events and typed characters to the shared InputUtil sender and keeps the
 * soft keyboard's sticky modifiers in step with them. setKeys registers the keys and the callback.
 * After that, every key-up that arrives while a sticky modifier is on sends key-up clicks for
 * those modifiers, turns them off and calls onReset; the key-up can come from onKeyEvent or from
 * the events that onCharacter sends.
 */
package com.galsario.remote.keyboard.mvp.presenter.impl;

import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.keyboard.mvp.presenter.KeyboardInput;
import com.galsario.remote.keyboard.mvp.controller.KeyboardCallback;
import com.galsario.remote.session.input.InputUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardInputImpl implements KeyboardInput {
    private static final KeyCharacterMap characterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
    /**
     * This map is used only as a set through containsKey, and all its values are null. Keys listed
     * here are not sent, and onKeyEvent returns false for them.
     */
    private static HashMap<Integer, Integer> ignoredKeyCodes = new HashMap<Integer, Integer>() {{
        put(KeyEvent.KEYCODE_VOLUME_UP, null);
        put(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        put(KeyEvent.KEYCODE_VOLUME_MUTE, null);
        put(KeyEvent.KEYCODE_BACK, null);
        put(KeyEvent.KEYCODE_MENU, null);
    }};
    private final Logger log = LoggerFactory.getLogger("ST-Keyboard");
    private final List<Keyboard.Key> activeKeys = new ArrayList<>();
    /**
     * The type is compared only with 3, to keep modifiers held for Alt+Space, so the starting
     * value matches no such case.
     */
    private int keyboardType = 65535;
    private KeyboardCallback outputCallback;

    public void setKeyboardType(int type) {
        log.trace("");
        keyboardType = type;
    }

    @Override
    public synchronized void setKeys(List<Keyboard.Key> keys, KeyboardCallback outputCallback) {
        log.trace("");
        // The callback is replaced even when keys is null, so a null list updates only the
        // callback.
        this.outputCallback = outputCallback;
        if (keys == null) {
            return;
        }
        // The whole list is added unless every key is already present, so a list that only partly
        // overlaps adds its present keys a second time.
        if (!activeKeys.containsAll(keys)) {
            activeKeys.addAll(keys);
        }
    }

    @Override
    public synchronized void clear() {
        log.trace("");
        activeKeys.clear();
    }

    @Override
    public boolean onKeyEvent(View v, int keyCode, KeyEvent event) {
        // Key codes beyond the platform's maximum are reported as handled without sending
        // anything.
        if (keyCode > KeyEvent.getMaxKeyCode()) {
            return true;
        }

        boolean result = true;

        String s = event.getCharacters();
        // An unknown key code with characters attached carries text rather than a key, so the
        // string is sent as text.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN && !TextUtils.isEmpty(s)) {
            InputUtil.getInstance().sendText(s);
        } else if (!ignoredKeyCodes.containsKey(keyCode)) {
            int scanCode = event.getScanCode();
            // Zero or negative scan codes are sent as -1.
            if (scanCode <= 0) {
                scanCode = -1;
            }
            InputUtil.getInstance().sendButton(event.getAction(), keyCode, scanCode);
        } else {
            // Ignore keys such as Volume up/down etc...
            result = false;
        }

        // This runs for every event, including ignored ones, so a key-up here releases any sticky
        // modifiers that are on.
        onKeyAction(event.getKeyCode(), event.getAction());

        return result;
    }

    @Override
    public boolean onKeyAction(int keyCode, int action) {
        if (KeyEvent.ACTION_UP == action && hasActiveModifier()) {
            // Keep the modifiers for Alt+Space on keyboard type 3
            if (KeyEvent.KEYCODE_SPACE == keyCode && 3 == keyboardType && isModifierOn(KeyEvent.KEYCODE_ALT_LEFT)) {
                // Returning false leaves the modifiers on, so the held Alt still applies to the
                // next key.
                return false;
            }
            releaseStickyModifiers(outputCallback);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCharacter(final char charCode) {
        char ch = Character.toLowerCase(charCode);

        // Lowercasing makes 'A' and 'a' take the same path. Without an active modifier, letters
        // and space return false so the caller handles them.
        if (hasActiveModifier() && (('a' <= ch && ch <= 'z') || (ch == ' '))) { //A-Z or space
            char[] chars = new char[]{ch};
            KeyEvent[] eventList = characterMap.getEvents(chars);
            if (eventList != null) {
                for (int i = 0; i < eventList.length; i++) {
                    InputUtil.getInstance().sendClick(eventList[i].getAction(), eventList[i].getKeyCode());
                    // Each event also passes through onKeyAction, so the key-up releases the
                    // sticky modifiers after the letter is sent.
                    onKeyAction(eventList[i].getKeyCode(), eventList[i].getAction());
                }
            }
            return true;
        } else if (ch == '\n') {
            char[] chars = new char[]{ch};
            KeyEvent[] eventList = characterMap.getEvents(chars);
            if (eventList != null) {
                for (int i = 0; i < eventList.length; i++) {
                    InputUtil.getInstance().sendClick(eventList[i].getAction(), eventList[i].getKeyCode());
                    onKeyAction(eventList[i].getKeyCode(), eventList[i].getAction());
                }
            }
            return true;
        }

        return false;
    }

    private synchronized boolean hasActiveModifier() {
        boolean hasActiveModifier = false;
        for (Keyboard.Key key : activeKeys) {
            if (key.sticky && key.modifier && key.on) {
                hasActiveModifier = true;
                break;
            }
        }
        return hasActiveModifier;
    }

    /**
     * A key is matched only by its first code, and its on state is returned; a code with no sticky
     * modifier key gives false.
     */
    private synchronized boolean isModifierOn(int androidUnicode) {
        for (Keyboard.Key key : activeKeys) {
            if (key.sticky && key.modifier) {
                if (androidUnicode == key.codes[0]) {
                    return key.on;
                }
            }
        }
        return false;
    }

    /**
     * The onPressed and onReleased(true) pair toggles each lit sticky key off in the framework's
     * Key state, then a key-up click is sent for each of its codes.
     */
    private synchronized void releaseStickyModifiers(KeyboardCallback outputCallback) {
        for (Keyboard.Key key : activeKeys) {
            if (key.sticky && key.modifier && key.on) {
                key.onPressed();
                key.onReleased(true);
                for (int code : key.codes) {
                    InputUtil.getInstance().sendClick(KeyEvent.ACTION_UP, code);
                }
                if (outputCallback != null) {
                    outputCallback.onReset();
                }
            }
        }
    }
}
