/*
 * Buffers an input method's composing text locally and forwards text to the remote session through
 * InputUtil only when it is committed, finished or split by a region. Deletes are translated into
 * delete key clicks, and a delete press while text is still composing just trims the buffer. The
 * pressedKeys bitset pairs each absorbed delete press with its release, and an optional listener
 * can intercept single committed characters and forwarded key events.
 */
package com.galsario.remote.input;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.session.input.InputUtil;

public class ImeInputConnection extends BaseInputConnection {
    /**
     * Local composing buffer, also the only text reported back through the extracted-text and
     * cursor queries.
     */
    protected CharSequence composingText = null;
    protected BitSet pressedKeys = new BitSet(256);
    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    public ImeInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    /**
     * Returning true from onCharacter stops a committed single character from being sent.
     */
    public interface TextInputListener {
        boolean onKeyEvent(int keyCode, int keyAction);

        boolean onCharacter(char character);
    }

    private TextInputListener listener;

    public void setListener(TextInputListener newListener) {
        listener = newListener;
    }

    protected void sendText(CharSequence text) {
        InputUtil.getInstance().sendText(text);
    }

    void setComposingSequence(CharSequence text) {
        composingText = text;
    }

    /**
     * key carries the action and code the key code; the listener receives them in the opposite
     * order, matching onKeyEvent.
     */
    protected void sendKey(int key, int code, boolean reportToListener) {
        LOG.trace("action:{}, code:{}", key, code);
        InputUtil.getInstance().sendClick(key, code);
        if (listener != null && reportToListener) {
            listener.onKeyEvent(code, key);
        }
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {

        // Committing ends any composition; a lone character is offered to the listener first and
        // is sent only if the listener declines it.
        setComposingSequence(null);

        if (text != null && text.length() == 1 && listener != null && listener.onCharacter(text.charAt(0)))
            return true;
        sendText(text);
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Each requested character becomes one delete click before the cursor or one forward
        // delete after it, none reported to the listener.
        for (int i = 0; i < beforeLength; i++) {
            sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, false);
            sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, false);
        }
        for (int i = 0; i < afterLength; i++) {
            sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL, false);
            sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL, false);
        }
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        setComposingSequence(text);
        return true;
    }

    @Override
    public boolean finishComposingText() {
        if (composingText != null) {
            sendText(composingText);
            setComposingSequence(null);
        }
        return true;
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        CharSequence text = !TextUtils.isEmpty(composingText) ? composingText : "";
        ExtractedText extracted = new ExtractedText();
        extracted.text = text;
        extracted.selectionStart = extracted.text.length();
        extracted.selectionEnd = extracted.text.length();
        return extracted;
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        // Example: composing "hello" with region 1 to 3 sends "hlo" and keeps "el"; swapped bounds
        // are reordered and out-of-range bounds are clamped into 0..length first.
        if (composingText != null) {
            if (start > end) {
                int tmp = end;
                end = start;
                start = tmp;
            }
            int len = composingText.length();
            if (start > len) {
                start = len;
            }
            if (end > len) {
                end = len;
            }
            if (start < 0) {
                start = 0;
            }
            if (end < 0) {
                end = 0;
            }
            // send the text outside the region and keep the region as composing text
            CharSequence region = composingText.subSequence(start, end);
            CharSequence[] parts = new CharSequence[2];
            parts[0] = composingText.subSequence(0, start);
            parts[1] = composingText.subSequence(end, composingText.length());
            sendText(TextUtils.concat(parts));
            setComposingSequence(region);
        }
        return true;
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        // Always a single space whatever n is.
        return " ";
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {

        CharSequence textBeforeCursor = null;
        // Returns the last n characters of the buffer, or all of it when n reaches its length,
        // e.g. "hello" with n 2 gives "lo"; an empty or absent buffer reads as a single space.
        if (composingText != null) {
            int len = composingText.length();
            if (n >= len) {
                textBeforeCursor = this.composingText;
            } else {
                textBeforeCursor = this.composingText.subSequence(len - n, len);
            }
        }
        return TextUtils.isEmpty(textBeforeCursor) ? " " : textBeforeCursor;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        // Unknown keys are refused; a delete press with composing text only trims the buffer and
        // marks the key, so its release is swallowed. Every other event, including a delete with
        // nothing composed, is sent on and reported to the listener.
        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                return false;
            case KeyEvent.KEYCODE_DEL:
                if (keyAction == KeyEvent.ACTION_UP) {
                    if (consumePressedKey(keyCode)) {
                        return true;
                    }
                } else {
                    CharSequence next = composingText;
                    if (!TextUtils.isEmpty(next)) {
                        setComposingSequence(next.subSequence(0, next.length() - 1));
                        markKeyPressed(keyCode);
                        return true;
                    }
                }
        }
        sendKey(keyAction, keyCode, true);
        return true;
    }


    protected void markKeyPressed(int key) {
        pressedKeys.set(key);
    }

    /**
     * Clears the mark as it reports it, so one absorbed press swallows exactly one release.
     */
    protected boolean consumePressedKey(int key) {
        if (pressedKeys.get(key)) {
            pressedKeys.clear(key);
            return true;
        }
        return false;
    }
}
