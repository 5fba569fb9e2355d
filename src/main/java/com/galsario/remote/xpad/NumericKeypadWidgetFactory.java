/*
 * Shows an inflated numeric keypad and turns each key tap into key presses sent through InputUtil.
 * createView sets the profile background and registers this object as the click listener on every
 * TextView in the layout, searching nested groups. onClick maps the tapped view's id to an Android
 * key code and sends a down and up pair. The switch key instead flips which of the two key groups
 * is shown. The lifecycle hooks do nothing, as all work happens in click callbacks.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

public class NumericKeypadWidgetFactory extends AbstractWidget<View, NumericKeypadInfo>
    implements View.OnClickListener {
    private LinearLayout rootLayout;
    private LinearLayout numberLockView;
    private LinearLayout noNumberLockView;

    /**
     * Button is a TextView subclass, so buttons match the first test; a view that is neither a
     * TextView nor a group gets no listener.
     */
    private void bindClickListeners(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                bindClickListeners((ViewGroup) child);
            }
        }
    }

    @Override
    public View createView(NumericKeypadInfo info) {
        Context context = getHost().getContext();

        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the widget's owner decides where the view is added.
        View view =
                inflater.inflate(
                        R.layout.xpad_numeric_keypad_layout, null);
        rootLayout = (LinearLayout) view.findViewById(R.id.numeric_keypad_root);
        Drawable usingDrawable = getDrawableByName(info.getBackgroundUp());
        rootLayout.setBackgroundDrawable(usingDrawable);

        numberLockView = (LinearLayout) view.findViewById(R.id.number_lock);
        noNumberLockView = (LinearLayout) view.findViewById(R.id.no_number_lock);
        // bind listener to every key
        bindClickListeners(rootLayout);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Literal key code sent for the Enter key.
        final int KEYCODE_NUMPAD_ENTERKEY = 160;
        // Each key sends a single press through the common path; only the 000 key adds more.
        final int repeat = 1;
        // Zero means nothing to send; the switch key and any id not listed leave it at zero.
        int keyValue = 0;
        if (v.getId() == R.id.view_switch_btn) {
            toggleLockViews();
        } else if (v.getId() == R.id.button_slash) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_DIVIDE;
        } else if (v.getId() == R.id.button_multipli) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
        } else if (v.getId() == R.id.button_reduce) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
        } else if (v.getId() == R.id.button_add) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_ADD;
        } else if (v.getId() == R.id.button_point) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_DOT;
        } else if (v.getId() == R.id.button_enter) {
            keyValue = KEYCODE_NUMPAD_ENTERKEY;
        } else if (v.getId() == R.id.button_backspace) {
            keyValue = KeyEvent.KEYCODE_DEL;
        } else if (v.getId() == R.id.button_000) {
            // Two zeros are sent here and a third through the common send at the end, three in
            // total.
            keyValue = KeyEvent.KEYCODE_NUMPAD_0;
            sendKey(keyValue, 2);
            keyValue = KeyEvent.KEYCODE_NUMPAD_0;
        } else if (v.getId() == R.id.button_0) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_0;
        } else if (v.getId() == R.id.button_1) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_1;
        } else if (v.getId() == R.id.button_2) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_2;
        } else if (v.getId() == R.id.button_3) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_3;
        } else if (v.getId() == R.id.button_4) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_4;
        } else if (v.getId() == R.id.button_5) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_5;
        } else if (v.getId() == R.id.button_6) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_6;
        } else if (v.getId() == R.id.button_7) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_7;
        } else if (v.getId() == R.id.button_8) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_8;
        } else if (v.getId() == R.id.button_9) {
            keyValue = KeyEvent.KEYCODE_NUMPAD_9;
        } else if (v.getId() == R.id.button_home) {
            keyValue = KeyEvent.KEYCODE_MOVE_HOME;
        } else if (v.getId() == R.id.button_end) {
            keyValue = KeyEvent.KEYCODE_MOVE_END;
        } else if (v.getId() == R.id.button_page_up) {
            keyValue = KeyEvent.KEYCODE_PAGE_UP;
        } else if (v.getId() == R.id.button_page_down) {
            keyValue = KeyEvent.KEYCODE_PAGE_DOWN;
        } else if (v.getId()== R.id.button_insert) {
            keyValue = KeyEvent.KEYCODE_INSERT;
        } else if (v.getId() == R.id.button_tab) {
            keyValue = KeyEvent.KEYCODE_TAB;
        } else if (v.getId() == R.id.button_pan_up) {
            keyValue = KeyEvent.KEYCODE_DPAD_UP;
        } else if (v.getId() == R.id.button_pan_down) {
            keyValue = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (v.getId() == R.id.button_pan_left) {
            keyValue = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (v.getId() == R.id.button_pan_right) {
            keyValue = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else if (v.getId() == R.id.button_delete) {
            keyValue = KeyEvent.KEYCODE_FORWARD_DEL;
        }
        if (keyValue != 0) {
            sendKey(keyValue, repeat);
        }
    }

    /**
     * Each repetition sends a full key-down then key-up, so the receiver sees separate taps rather
     * than a held key.
     */
    private void sendKey(int keyValue, int repeatCount) {
        for (int i = 0; i < repeatCount; i++) {
            InputUtil.getInstance().sendClick(KeyEvent.ACTION_DOWN, keyValue);
            InputUtil.getInstance().sendClick(KeyEvent.ACTION_UP, keyValue);
        }
    }

    /**
     * The two groups flip independently between VISIBLE and GONE, so they alternate only if the
     * layout starts with exactly one of them shown; an INVISIBLE group becomes VISIBLE.
     */
    private void toggleLockViews() {
        if (numberLockView.getVisibility() == View.VISIBLE) {
            numberLockView.setVisibility(View.GONE);
        } else {
            numberLockView.setVisibility(View.VISIBLE);
        }
        if (noNumberLockView.getVisibility() == View.VISIBLE) {
            noNumberLockView.setVisibility(View.GONE);
        } else {
            noNumberLockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onUnbound() {

    }

    @Override
    protected void onAttached() {

    }

    @Override
    protected void onDetached() {

    }
}
