/*
 * Shows a small focusable popup, centered near the bottom of an anchor view, where the user
 * chooses between key mode and text mode for input prediction and toggles automatic keyboard
 * popup. Stacked margins keyed by id raise it. Changing the mode restarts input on the anchor
 * view. Changing auto popup stores the value and sends a message through the given Handler. Each
 * show after a hide builds and binds a new popup window.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import com.galsario.remote.bean.TaggedValue;
import com.galsario.remote.keyboard.mvp.controller.KeyboardSettings;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.PreferenceListAdapter;
import com.galsario.remote.preference.PreferenceListView;
import com.galsario.remote.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardSettingsPopup {
    private final Logger logger=LoggerFactory.getLogger("ST-Keyboard");
    private final Context context;
    private final KeyboardSettings settings;
    private final View anchorView;
    /**
     * A width in dp, converted to pixels both for the window and for centering it.
     */
    private final int popupWidth = 320;
    private PopupWindow popupWindow = null;
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Bottom offsets keyed by id, summed into the popup's height above the bottom.
     */
    private SparseIntArray marginMap = new SparseIntArray();

    private Handler handler;

    public KeyboardSettingsPopup(Context context, KeyboardSettings settings, View kbdFrame, Handler handler) {
        this.context = context;
        this.settings = settings;
        this.anchorView = kbdFrame;
        this.handler = handler;

        settings.migrateImePrediction();
    }

    private void createPopup() {
        // Inflating with no parent leaves the popup's own width and height to size the content.
        final View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.session_kbd_settings, null);

        int width = ViewUtils.dpToPx(context, popupWidth);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Focusable, so the popup takes touches and key input while it is open.
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // Applies any listener stored before the window existed.
        popupWindow.setOnDismissListener(dismissListener);

        bindSettings();
    }

    private void bindSettings() {
        View contentView = popupWindow.getContentView();

        final PreferenceListView prefListView = (PreferenceListView) contentView.findViewById(R.id.pref_list);
        PreferenceListAdapter.PreferenceChangeListener preferenceChangeListener = new PreferenceListAdapter.PreferenceChangeListener() {
            @Override
            public void onPreferenceChanged(String key, Object newValue) {
                logger.debug("<Key:{}>  Value:{}", key, newValue);
                // restartInput makes the framework ask the anchor view for a new input connection,
                // so a change of mode takes effect in the open editor.
                if ("SP_KEY_IME_PREDICTION".equals(key)) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).restartInput(anchorView);
                }
            }
        };
        List<TaggedValue> prefItems = new ArrayList<>();
        // Both items share one key and read opposite values of isImePrediction, so exactly one of
        // the two shows as checked.
        prefItems.add(new TaggedValue("SP_KEY_IME_PREDICTION", R.string.settings_ime_key_mode, 0, !settings.isImePrediction(), R.drawable.ic_key_mode));
        prefItems.add(new TaggedValue("SP_KEY_IME_PREDICTION", R.string.settings_ime_text_mode, 0, settings.isImePrediction(), R.drawable.ic_text_mode));

        prefListView.setListItemRes(R.layout.settings_kbd_list_item);
        prefListView.setItems(prefItems, preferenceChangeListener);


        final CheckedTextView cbAutoPop = (CheckedTextView) contentView.findViewById(R.id.tob_kbd_auto_pop);
        cbAutoPop.setChecked(settings.isAutoPopup());
        cbAutoPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler flips the checked state itself, because a CheckedTextView does not
                // toggle on click. It then saves the new state and sends message 115 with arg1 set
                // to 1 or 0.
                cbAutoPop.setChecked(!cbAutoPop.isChecked());
                settings.setAutoPopup(cbAutoPop.isChecked());
                handler.obtainMessage(115, cbAutoPop.isChecked() ? 1:0, 0)
                        .sendToTarget();
            }
        });
    }

    public void toggle(View anchorView) {
        logger.trace("");
        if (isShowing()) {
            hide(anchorView);
        } else {
            show(anchorView);
        }
    }

    public boolean show(View anchorView) {
        if (isShowing())
            return false;
        if ( popupWindow == null ) {
            createPopup();
        }

        // Binding runs on every show, so the checked states follow the current settings.
        bindSettings();

        updatePosition();

        // Returns false even when the popup is shown.
        return false;
    }

    public boolean hide(View anchorView) {
        if (!isShowing())
            return false;

        if (popupWindow != null) {
            popupWindow.dismiss();
            // The window is discarded, so the next show inflates and binds a new one.
            popupWindow = null;
        }
        return true;
    }

    public boolean isShowing() {
        return (popupWindow != null) && popupWindow.isShowing();
    }

    public void setMargin(int id, int margin) {
        // A missing id reads as 0, so putting 0 for a new id makes no change.
        if ( marginMap.get(id) != margin ) {
            logger.trace("set bottomMargin id:{}, value:{}", id, margin);
            marginMap.put(id, margin);
            if (isShowing()) {
                updatePosition();
            }
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(onDismissListener);
        }
    }

    private int getTotalMargin() {
        int sizeY = 0;
        for (int i = 0; i < marginMap.size(); i++) {
            sizeY += marginMap.get(marginMap.keyAt(i));
        }
        return sizeY;
    }

    private void updatePosition() {
        logger.trace("");
        if (popupWindow == null) {
            return;
        }

        // Pop up to the center bottom, with half (width/2) distance indented from the center
        int toRight = ViewUtils.dpToPx(context, popupWidth) / 2;
        int totalMargin = getTotalMargin();

        int x = ViewUtils.getScreenWidth((Activity)context, false, 0) / 2 - toRight; // half screen width minus half popup width
        // For example, on a 1080-pixel-wide screen at a density of 2, the 320dp popup is 640
        // pixels wide, so x is 540 - 320 = 220. With 100 pixels of margins, y is 105 above the
        // bottom.
        int y = totalMargin + 5;

        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, ViewUtils.getScreenWidth((Activity)context, false, 0)/2 - toRight, y);
        // update applies the same x and y with width and height left at -1, so a popup that is
        // already showing moves as well.
        popupWindow.update(x, y, -1, -1, true);
    }
}
