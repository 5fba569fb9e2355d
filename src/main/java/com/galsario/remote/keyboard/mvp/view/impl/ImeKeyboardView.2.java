package com.galsario.remote.keyboard.mvp.view.impl;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import com.galsario.remote.input.ComposingInputConnection;
import com.galsario.remote.input.ImeInputConnection;
import com.galsario.remote.input.SimpleInputConnection;
import com.galsario.remote.keyboard.mvp.controller.KeyboardCallback;
import com.galsario.remote.keyboard.mvp.controller.KeyboardSettings;
import com.galsario.remote.keyboard.mvp.presenter.KeyboardInput;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardInputImpl;
import com.galsario.remote.keyboard.mvp.view.KeyboardInputView;
import com.galsario.remote.keyboard.mvp.view.KeyboardInputView.MarginListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges the system soft keyboard and the remote keyboard controller. It forwards key and
 * character events to a KeyboardInputImpl and configures the editor's input type from the default
 * IME.
 */
public class ImeKeyboardView implements KeyboardInputView, KeyboardInputView.MarginListener,
        ImeInputConnection.TextInputListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    private int keyboardHeight;
    private int keyboardWidth;

    /**
     * Fixed to NORMAL, so applyOptions always takes the branch that adds flags from the IME
     * tables.
     */
    private final KeyboardType keyboardType = KeyboardType.KEYBOARD_TYPE_NORMAL;
    private KeyboardSettings keyboardPresenter;
    private final KeyboardInput keyboardController = new KeyboardInputImpl();

    @Override
    public void setup(Context context, int keyboardId, KeyboardSettings presenter) {
        this.keyboardPresenter = presenter;

        // This cast holds only because the field is always initialised as a KeyboardInputImpl.
        KeyboardInputImpl keyboardController = (KeyboardInputImpl)this.keyboardController;
        keyboardController.setKeyboardType(keyboardId);
    }

    @Override
    public void attach(Context context) {
        // Each attach starts the controller from a cleared state.
        keyboardController.clear();
    }

    @Override
    public void updateStickyKeys(List<Keyboard.Key> keys, KeyboardCallback callback) {
         keyboardController.setKeys(keys, callback);
    }

    @Override
    public boolean show(View view) {
        logger.trace("");
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view is focused first, because the input method manager only shows the keyboard for
        // the focused view.
        view.requestFocus();
        if(imm != null) {
            // A failing manager call is logged and not rethrown.
            try {
                imm.showSoftInput(view, 0);
            } catch(Exception e) {
                logger.error("showSoftInput Exception:\n", e);
            }
        }
        // Always false, whether or not the keyboard appeared.
        return false;
    }

    @Override
    public boolean hide(View view) {
        logger.trace("");
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                logger.error("hideSoftInputFromWindow Exception:\n", e);
            }
        }
        return false;
    }

    @Override
    public boolean isActive() {
        // Active means the last reported margin height is positive. It is 0 until the first
        // onMarginChanged call.
        return keyboardHeight > 0;
    }

    @Override
    public boolean onKeyEvent(int keyCode, int flags) {
        return keyboardController.onKeyAction(keyCode, flags);
    }

    @Override
    public boolean onCharacter(char character) {
        return keyboardController.onCharacter(character);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return keyboardController.onKeyEvent(view, keyCode, event);
    }

    @Override
    public void onMarginChanged(int width, int height) {
        keyboardWidth = width;
        keyboardHeight = height;
    }

    @Override
    public InputConnection onCreateInputConnection(View view, EditorInfo editorInfo) {
        // With prediction off, the flag is true. That selects ComposingInputConnection and the
        // fireKeyboardOptions table. With prediction on, it selects SimpleInputConnection and
        // defaultOptions.
        InputConnection inputConnection = InputConnectionFactory.createConnection(
                !keyboardPresenter.isImePrediction(), keyboardType, view, editorInfo);
        // Only ImeInputConnection instances report text back to this listener.
        if(inputConnection != null && inputConnection instanceof ImeInputConnection) {
            ((ImeInputConnection)inputConnection).setListener(this);
        }
        return inputConnection;
    }

    @Override
    public MarginListener getMarginListener() {
        return this;
    }

    private static class InputConnectionFactory {
        private static InputConnection createConnection(boolean isGboard, KeyboardType keyboardType,
                                                 View view, EditorInfo editorInfo) {
            // The caller's EditorInfo is rewritten before the connection is created.
            new ImeOptionsUpdater(isGboard, keyboardType).applyOptions(view.getContext(), editorInfo);
            return isGboard ? new ComposingInputConnection(view, false) :
                    new SimpleInputConnection(view, false);
        }

        /**
         * Picks extra InputType flags by matching the system default IME id against a table.
         */
        private static class ImeOptionsUpdater {
            // Extra input type flags, chosen by matching the default IME's name
            private static final ImeOption[] fireKeyboardOptions = {
                    new ImeOption(".FireKeyboard",
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
                    new ImeOption(".",
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

                    )
            };

            /**
             * Order matters because the first substring match wins. "." matches any id containing
             * a dot, so it acts as the catch-all and must stay last.
             */
            private static final ImeOption[] defaultOptions = {
                    new ImeOption(".FireKeyboard",
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE),
                    new ImeOption(".",
                            InputType.TYPE_NULL
                    )
            };

            /**
             * Pairs a substring of an IME id with the flags added when it matches.
             */
            private static class ImeOption {
                private final String imeName;
                private final int flags;

                private ImeOption(String imeName, int flags) {
                    this.imeName = imeName;
                    this.flags = flags;
                }
            }

            private final boolean fireKeyboard;
            private final KeyboardType keyboardType;

            private ImeOptionsUpdater(boolean fireKeyboard, KeyboardType keyboardType) {
                this.fireKeyboard = fireKeyboard;
                this.keyboardType = keyboardType;
            }

            /**
             * Returns the first entry whose name occurs anywhere in imeName. Returns null when
             * imeName is null or the table is empty.
             */
            private static ImeOption findImeOption(String imeName, ImeOption imeOptions[]) {
                if(imeName == null || imeOptions == null || imeOptions.length == 0) {
                    return null;
                }

                logger.trace("imeName:{}", imeName);

                int len = imeOptions.length;
                for (int i = 0; i < len; i++) {
                    ImeOption imeOption = imeOptions[i];
                    if(imeName.indexOf(imeOption.imeName) != -1) {
                        return imeOption;
                    }
                }
                return null;
            }

            public void applyOptions(Context context, EditorInfo outAttrs) {
                logger.trace("before update, editorInfo inputType=0x{}, imeOptions=0x{}, privateImeOptions={}",
                        Integer.toHexString(outAttrs.inputType),
                        Integer.toHexString(outAttrs.imeOptions),
                        outAttrs.privateImeOptions);

                boolean fireKeyboard = this.fireKeyboard;
                // May be null when the setting is unset; findImeOption then returns null and no
                // flags are added.
                String imeName = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD);

                int typeOptions = 0;
                ImeOption imeOption = null;
                // Only NORMAL adds table flags. Other types keep just their base inputType.
                switch (keyboardType) {
                    case KEYBOARD_TYPE_NORMAL:
                        imeOption = findImeOption(imeName,
                                fireKeyboard ? fireKeyboardOptions : defaultOptions);
                        if(imeOption != null) {
                            typeOptions |= imeOption.flags;
                        }
                    default:
                        break;
                }

                // This replaces the editor's imeOptions outright, not ORed in, so options set by
                // the caller are discarded.
                int imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                        | EditorInfo.IME_FLAG_NO_FULLSCREEN
                        | EditorInfo.IME_ACTION_DONE
                        ;

                // Example: NORMAL with a "." match in defaultOptions gives TYPE_CLASS_TEXT |
                // TYPE_NULL. TYPE_NULL is 0, so the result is plain TYPE_CLASS_TEXT.
                outAttrs.inputType = keyboardType.inputType | typeOptions;
                outAttrs.imeOptions = imeOptions;
                logger.trace("after update, editorInfo inputType=0x{}, imeOptions=0x{}, privateImeOptions={}",
                        Integer.toHexString(outAttrs.inputType),
                        Integer.toHexString(outAttrs.imeOptions),
                        outAttrs.privateImeOptions);
            }
        }
    }

    /**
     * Each type carries its base InputType class and variation.
     */
    public enum KeyboardType {
        KEYBOARD_TYPE_NORMAL(InputType.TYPE_CLASS_TEXT),
        KEYBOARD_TYPE_URL(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI),
        KEYBOARD_TYPE_PASSWORD(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
        KEYBOARD_TYPE_NUMBER(InputType.TYPE_CLASS_NUMBER);

        private final int inputType;

        private KeyboardType(int inputType) {
            this.inputType = inputType;
        }
    }
}
