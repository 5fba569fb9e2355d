/*
 * Turns an input method's composing updates into live key clicks and text on the remote session,
 * so letters appear while a word is still being composed. setComposingText compares each new
 * composing string with the previous length and the last character it sent, then sends deletes and
 * only the changed tail through InputUtil. commitText and finishComposingText end the composition
 * without resending what composing already delivered, while the base class still stores the
 * composing string for its queries.
 */
package com.galsario.remote.input;

import android.view.KeyEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.session.input.InputUtil;

public class ComposingInputConnection extends ImeInputConnection {

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Set after every composing update; when the next update keeps the length or shrinks it by
     * one, one delete goes out first to remove the character that update replaces.
     */
    private boolean hasPendingDelete = false;
    private char lastChar;
    private boolean composingActive = false;
    private int composingLength = 0;


    public ComposingInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (composingActive) { //don't send the text as composings handle it
            text = "";
            // Clearing the pending delete keeps the next composition from deleting the last letter
            // of this word; the base then sends an empty string and clears its stored composing
            // text.
            hasPendingDelete = false;
        }
        composingActive = false; //not current composing
        setComposingLength(0);
        return super.commitText(text, newCursorPosition);
    }


    @Override
    public boolean finishComposingText() {
        // The stored sequence is cleared before the base call so the base finds nothing to send,
        // since every character already went out while composing.
        setComposingLength(0);
        setComposingSequence(null);
        composingActive = false;
        return super.finishComposingText();
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        // Positive when the composing string grew, negative when it shrank; an empty update counts
        // as inactive only when the previous one was empty too.
        int composingLengthDiff = text.length() - getComposingLength();
        if ((text.length() == 0) && (composingLengthDiff == 0)) {
            composingActive = false;
        } else {
            composingActive = true;
        }
        setComposingLength(text.length());

        // Example: "ab" then "ac" (difference 0) deletes the b here; the branch below then sees
        // 'a' differ from lastChar 'b', deletes the a and sends "ac".
        if (hasPendingDelete && ((composingLengthDiff == 0) || (composingLengthDiff == -1)) && composingActive) {
            // remove the previously sent character before sending its replacement
            InputUtil.getInstance().sendClick(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            InputUtil.getInstance().sendClick(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        }
        try {
            // The loop starts at the previous composing length, so the whole old composition is
            // deleted; e.g. old "helo" and new "hello!" give 4 deletes, then "hello!".
            if (composingLengthDiff > 1 || composingLengthDiff < -1) {
                // A change of more than one character, such as a picked suggestion, resends the whole text.
                for (int i = text.length() - composingLengthDiff; i > 0; i--) {
                    InputUtil.getInstance().sendClick(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    InputUtil.getInstance().sendClick(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                }
                if (text.length() > 0) {
                    sendText(text);
                    lastChar = text.charAt(text.length() - 1);
                }
            } else if (composingLengthDiff >= 0 && text.length() > 0) {
                CharSequence newLastChars = text.subSequence(text.length() - 1, text.length());
                // Only the last character is sent unless the one before it differs from the last
                // character sent, as when the previous letter was rewritten; e.g. lastChar 'a' and
                // text "ab" sends just "b".
                if (text.length() >= 2) {
                    char strchar = text.charAt(text.length() - 2);
                    if (lastChar != strchar) {
                        InputUtil.getInstance().sendClick(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        InputUtil.getInstance().sendClick(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                        newLastChars = text.subSequence(text.length() - 2, text.length());
                    }
                }
                sendText(newLastChars);
                lastChar = text.charAt(text.length() - 1);
            } else if (composingLengthDiff == -1 && text.length() > 0) {
                InputUtil.getInstance().sendClick(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                InputUtil.getInstance().sendClick(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                CharSequence newLastChars = text.subSequence(text.length() - 1, text.length());
                sendText(newLastChars);
                lastChar = text.charAt(text.length() - 1);
            }
        } catch (IndexOutOfBoundsException ioobe) {
            LOG.error("setComposingText exception:\n", ioobe);
        }
        // Set after every update, so whatever the next update replaces at the same length is
        // deleted on the session first.
        hasPendingDelete = true;
        return super.setComposingText(text, newCursorPosition);
    }

    @Override
    protected void sendText(CharSequence txt) {
        InputUtil.getInstance().sendText(txt);
    }

    public int getComposingLength() {
        return composingLength;
    }

    public void setComposingLength(int composingLength) {
        this.composingLength = composingLength;
    }


}
