/*
 * Turns soft keyboard press and release codes into key clicks sent through the shared InputUtil
 * sender. KeyMapper classifies each code, and keys that need their own Key object are looked up in
 * the active list that addKeys and removeKeys maintain. Presses send key-downs and releases send
 * key-ups. Releasing an ordinary key also releases the sticky modifiers unless the key forms a
 * shortcut. LOCAL codes never reach the sender; on release they only show or hide the keyboard
 * through the callback.
 */
package com.galsario.remote.keyboard.mvp.presenter.impl;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

import com.galsario.remote.keyboard.KeyMapper;
import com.galsario.remote.keyboard.KeyMapper.KeyType;
import com.galsario.remote.keyboard.mvp.presenter.KeyboardOutput;
import com.galsario.remote.keyboard.mvp.controller.KeyboardCallback;
import com.galsario.remote.session.input.InputUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardOutputImpl implements KeyboardOutput {
    private final Logger log = LoggerFactory.getLogger("ST-Keyboard");
    private final List<Keyboard.Key> activeKeys = new ArrayList<>();

    /**
     * The type starts at 0, so neither Alt+Tab nor Meta+Tab is recognized until setKeyboardType
     * sets a matching type.
     */
    private int keyboardType;

    public void setKeyboardType(int type) {
        keyboardType = type;
    }

    /**
     * Tab with the left or right Alt on counts as Alt+Tab only on keyboard types 4, 5 and 65535,
     * and the modifiers then stay on for the next Tab.
     */
    private synchronized boolean isAltTab(int primaryCode) {
        return (primaryCode == KeyEvent.KEYCODE_TAB) &&
                (keyboardType == 4 || keyboardType == 5 || keyboardType == 65535) &&
                (isModifierOn(KeyEvent.KEYCODE_ALT_LEFT) || isModifierOn(KeyEvent.KEYCODE_ALT_RIGHT));
    }

    /**
     * Tab counts as Meta+Tab only on keyboard type 3 with the Window modifier on.
     */
    private synchronized boolean isMetaTab(int primaryCode) {
        return (primaryCode == KeyEvent.KEYCODE_TAB) &&
                (keyboardType == 3) && isModifierOn(KeyEvent.KEYCODE_WINDOW);
    }

    private static String actionName(int action) {
        switch (action) {
            case KeyEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case KeyEvent.ACTION_UP:
                return "ACTION_UP";
            case KeyEvent.ACTION_MULTIPLE:
                return "ACTION_MULTIPLE";
            default:
                return Integer.toString(action);
        }
    }

    /**
     * One click is sent per code in order, so a combination array sends its modifier before its
     * letter.
     */
    public void sendKeyCodes(int action, int[] keyCodes) {
        log.trace("action:{}, keyCode:{}", actionName(action), keyCodes);

        if (keyCodes == null) {
            log.warn("Invalid empty KeyCode");
            return;
        }

        for (int code : keyCodes) {
            InputUtil.getInstance().sendClick(action, code);
        }
    }

    public void sendKeyEvent(int action, int deviceKeyType) {
        log.trace("key:{}, deviceType:{}", action, deviceKeyType);
        InputUtil.getInstance().sendClick(action, deviceKeyType);
    }

    @Override
    public synchronized void addKeys(List<Keyboard.Key> keys) {
        log.trace("");
        if (!activeKeys.containsAll(keys)) {
            activeKeys.addAll(keys);
        }
    }

    @Override
    public void removeKeys(List<Keyboard.Key> keys) {
        activeKeys.removeAll(keys);
    }

    @Override
    public synchronized void onKeyPress(int primaryCode, KeyboardCallback outputCallback) {
        log.trace("primaryCode:{}", primaryCode);

        // codes is null for negative codes other than the six combinations, and findKey returns
        // null for codes with no registered key.
        final int[] codes = KeyMapper.toKeyCode(primaryCode);
        final Keyboard.Key key = findKey(primaryCode);
        final KeyType keyType = KeyMapper.toKeyType(primaryCode);

        switch (keyType) {
            case LOCAL:
                break;
            case KEYCODE_COMB:
                sendKeyCodes(KeyEvent.ACTION_DOWN, codes);
                break;
            case SPECIAL:
                break;
            case KEYCODE:
                if (key != null) {

                    // A sticky modifier toggles: it sends key-down if it is off before this press
                    // and key-up if it is already on, so a second tap releases it.
                    if (key.sticky && key.modifier) {
                        if (!key.on) {
                            sendKeyCodes(KeyEvent.ACTION_DOWN, codes);
                        } else {
                            sendKeyCodes(KeyEvent.ACTION_UP, codes);
                        }
                    } else {
                        sendKeyCodes(KeyEvent.ACTION_DOWN, codes);
                    }
                } else {
                    log.warn("Unknown primaryCode:{}", primaryCode);
                }
                break;
            case UNKNOWN:
            default:
                break;
        }
    }

    @Override
    public void onKeyRelease(int primaryCode, KeyboardCallback outputCallback) {
        log.trace("primaryCode:{}", primaryCode);

        final int[] codes = KeyMapper.toKeyCode(primaryCode);
        final Keyboard.Key key = findKey(primaryCode);

        // Ctrl+Alt+Del is sent as the special key -11
        if (primaryCode == KeyEvent.KEYCODE_FORWARD_DEL && isModifierOn(KeyEvent.KEYCODE_CTRL_LEFT) && isModifierOn(KeyEvent.KEYCODE_ALT_LEFT)) {
            // The Delete key's own key-up is sent, only when that key is registered, before the
            // combination is reported.
            if (key != null) {
                sendKeyCodes(KeyEvent.ACTION_UP, codes);
            }
            primaryCode = -11;
        }

        final KeyType keyType = KeyMapper.toKeyType(primaryCode);
        switch (keyType) {
            case LOCAL:
                switch (primaryCode) {
                    case -2:
                        // The registered -2 key's on state chooses between onKeyboardShow and
                        // onHide.
                        if (key.on) {
                            outputCallback.onKeyboardShow();
                        } else {
                            outputCallback.onHide();
                        }
                        break;
                    case -1:
                        outputCallback.onShow();
                        break;
                    default:
                        log.warn("Unknown LOCAL primaryCode:{}", primaryCode);
                        break;
                }
                break;
            case KEYCODE_COMB:
                sendKeyCodes(KeyEvent.ACTION_UP, codes);
                break;
            case SPECIAL:
                // For the rewritten -11, toAction gives 1 and toDeviceType gives 0, so
                // sendKeyEvent(1, 0) is sent and the sticky modifiers are then released.
                Integer action = KeyMapper.toAction(primaryCode);
                if (action != null) {
                    sendKeyEvent(action, KeyMapper.toDeviceType(primaryCode));
                    releaseStickyModifiers(outputCallback);
                } else {
                    log.warn("Unknown SPECIAL primaryCode:{}", primaryCode);
                }
                break;
            case KEYCODE:
                if (key != null) {

                    // A sticky modifier sends nothing on release; its key-up comes from the next
                    // press or from releaseStickyModifiers.
                    if (key.sticky && key.modifier) {
                        // Nothing to do
                        break;
                    } else if (!KeyMapper.isFunctionKey(primaryCode) && !isAltTab(primaryCode) && !isMetaTab(primaryCode)) {
                        // Modifiers must be reset unless its a presumable short-cut key on server or alt-tab
                        releaseStickyModifiers(outputCallback);
                    }

                    // This runs after any modifier release, so the ordinary key's key-up follows
                    // the modifiers' key-ups.
                    sendKeyCodes(KeyEvent.ACTION_UP, codes);
                } else {
                    log.warn("Unknown primaryCode:{}", primaryCode);
                }
                break;
            case UNKNOWN:
            default:
                log.warn("Unknown primaryCode:{}", primaryCode);
                break;
        }
    }

    /**
     * Only the first code of each sticky modifier key is compared, and an unregistered code reads
     * as off.
     */
    private synchronized boolean isModifierOn(int androidUnicode) {
        if (activeKeys != null) {
            for (Keyboard.Key key : activeKeys) {
                if (key.sticky && key.modifier) {
                    if (androidUnicode == key.codes[0]) {
                        return key.on;
                    }
                }
            }
        }
        return false;
    }

    /**
     * onReset is called before each key-up, and the callback must not be null whenever a lit
     * sticky key exists.
     */
    private synchronized void releaseStickyModifiers(KeyboardCallback outputCallback) {
        log.trace("");
        if (activeKeys != null) {
            for (Keyboard.Key key : activeKeys) {
                if (key.sticky && key.modifier && key.on) {
                    key.onPressed();
                    key.onReleased(true);
                    outputCallback.onReset();
                    sendKeyCodes(KeyEvent.ACTION_UP, key.codes);
                }
            }
        }
    }

    /**
     * Returns the first registered key whose first code matches, or null if none does.
     */
    private synchronized Keyboard.Key findKey(int primaryCode) {
        if (activeKeys != null) {
            for (Keyboard.Key key : activeKeys) {
                if (primaryCode == key.codes[0]) {
                    return key;
                }
            }
        }
        return null;
    }
}
