/*
 * Lets the user pick modifier keys (a system key plus Ctrl, Shift and Alt or Option) to combine
 * with an editor button's event, using either a Windows-style or a Mac-style row of key views.
 * Touches on the key views go through onTouch into a GestureDetector. A tap toggles a key, and a
 * long press on a Windows Ctrl, Alt or Shift key opens ModifierKeyDialog to choose the left or
 * right side, which is stored as a Boolean view tag. The two rows are index-aligned arrays, and
 * switching rows copies activation across by index. Key state lives only in the views until
 * getWidgetInfo calls applySystemSelection, which writes the chosen system type and every key's
 * event codes into the shared EditorButtonInfo.
 */
package com.galsario.remote.xpad.editor.wizard;

import android.content.Context;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.dialog.ModifierKeyDialog;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.keymap2.KeyBinding;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.ComponentSelectPage;
import com.galsario.remote.xpad.iconpicker.KeyCombinationItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WizardKeysChooseCombination extends WizardStep implements View.OnTouchListener {
    private static final Logger log = LoggerFactory.getLogger("ST-XPad");

    /**
     * Shows the icon of the button's primary event, set in loadWidget.
     */
    private ImageView eventImage;

    private LinearLayout winKeysLayout;
    private LinearLayout macKeysLayout;
    /**
     * Both arrays hold four views in the same slot order: 0 system key, 1 Ctrl, 2 Shift, 3 Option
     * or Alt. showMacKeys, showWinKeys and applySystemSelection pair them by index, so a new key
     * must be added to both arrays at the same slot.
     */
    private ImageView[] macKeyViews;
    private ImageView[] winKeyViews;

    private ImageView winButton, macButton;

    /**
     * Built at the end of bindViews and fed every key touch by onTouch, so bindViews must run
     * before any key can be touched.
     */
    private GestureDetector gestureDetector;

    public WizardKeysChooseCombination(View view1, int pollInterval, WizardStepListener pageListener, Context con) {
        super(view1, pollInterval, pageListener, con);
    }

    @Override
    protected void attach(Context con) {
        // bindViews needs the context for the modifier dialog it creates on a long press.
        nextAction = ComponentSelectPage.STEP_MOUSE_APPEARANCE;
        bindViews(con);
    }

    private void bindViews(final Context con) {

        eventImage = view.findViewById(R.id.button_event_img);
        macKeysLayout = view.findViewById(R.id.key_combonation_mac_keys);
        winKeysLayout = view.findViewById(R.id.key_combonation_win_keys);

        winButton = view.findViewById(R.id.win_button);
        macButton = view.findViewById(R.id.mac_button);

        macKeyViews = new ImageView[4];
        winKeyViews = new ImageView[4];

        macKeyViews[0] = view.findViewById(R.id.key_mac);
        macKeyViews[1] = view.findViewById(R.id.key_mac_ctrl);
        macKeyViews[2] = view.findViewById(R.id.key_mac_shift);
        macKeyViews[3] = view.findViewById(R.id.key_mac_opt);

        winKeyViews[0] = view.findViewById(R.id.key_win);
        winKeyViews[1] = view.findViewById(R.id.key_win_ctrl);
        winKeyViews[2] = view.findViewById(R.id.key_win_shift);
        winKeyViews[3] = view.findViewById(R.id.key_win_alt);

        // Only the eight key views are routed to onTouch; the two system buttons get their own
        // listeners below.
        for (int i = 0; i < 4; i++) {
            macKeyViews[i].setOnTouchListener(this);
            winKeyViews[i].setOnTouchListener(this);
        }

        // Reacts to every touch action, not only a tap, and consumes it. Each call copies the Mac
        // row's activation onto the Windows row again.
        winButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showWinKeys();
                return true;
            }

        });

        macButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showMacKeys();
                return true;
            }

        });

        // 3 is the Mac system type
        if (3 == pollInterval) {
            showMacKeys();
        } else {
            showWinKeys();
        }

        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            // The key is found by the id that onTouch stored as the event source. A newly
            // activated key gets a Boolean tag, keeping an earlier side choice or defaulting to
            // true for left, and deactivating leaves the tag as it is. Nothing is written to the
            // widget info here.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int i = e.getSource();
                ImageView imageView = view.findViewById(i);
                imageView.setActivated(!imageView.isActivated());
                if (imageView.isActivated()) {
                    boolean lefttoggle = true;
                    if (imageView.getTag() != null) {
                        lefttoggle = (Boolean) imageView.getTag();

                    }
                    imageView.setTag(lefttoggle);
                }
                return true;
            }

            // A long press always activates the key. Then, only while the Windows row is active
            // and only for Ctrl, Alt or Shift, it asks which side to use, starting from the
            // current tag (left when unset).
            @Override
            public void onLongPress(MotionEvent e) {
                int id = e.getSource();
                ImageView image = view.findViewById(id);
                image.setActivated(true);
                if (winButton.isActivated()) {
                    if (id == R.id.key_win_ctrl || id == R.id.key_win_alt || id == R.id.key_win_shift) {
                        boolean toggleLeft = true;
                        if (image.getTag() != null) {
                            toggleLeft = (Boolean) image.getTag();
                        }
                        ModifierKeyDialog mod = new ModifierKeyDialog(con, image.getId(), toggleLeft);
                        mod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The dialog carries the key's id back, so the view is looked up
                                // again and given the chosen icon and tag.
                                ModifierKeyDialog m = ((ModifierKeyDialog) dialog);
                                boolean left = m.isLeftSelected();
                                int keyId = m.modifierKeyId;
                                ImageView imageView = view.findViewById(keyId);
                                setModifierSide(imageView, left);
                            }
                        });
                        mod.show();
                    }
                }
            }
        });
    }

    /**
     * Copies each Windows key's activation onto the Mac key at the same index, so a combination
     * survives switching rows; side tags are not copied.
     */
    private void showMacKeys() {
        macKeysLayout.setVisibility(View.VISIBLE);
        winKeysLayout.setVisibility(View.GONE);
        winButton.setActivated(false);
        macButton.setActivated(true);
        for (int i = 0; i < 4; i++) {
            macKeyViews[i].setActivated(winKeyViews[i].isActivated());
        }
    }

    /**
     * Mirror of showMacKeys, copying the Mac row's activation onto the Windows row.
     */
    private void showWinKeys() {
        macKeysLayout.setVisibility(View.GONE);
        winKeysLayout.setVisibility(View.VISIBLE);
        winButton.setActivated(true);
        macButton.setActivated(false);
        for (int i = 0; i < 4; i++) {
            winKeyViews[i].setActivated(macKeyViews[i].isActivated());
        }
    }

    /**
     * Binds one KeyCombinationItem per Windows key. Each item gets a left and right event code and
     * icon, plus the key view id and a second view id. The system key passes the same code and
     * icon for both sides. This is called only from updateKeyboardLayout, after widgetInfo is
     * known to be non-null.
     */
    private void addWinCombinations() {
        KeyCombinationItem winItem = new KeyCombinationItem(EventCode.KEYCODE_LEFT_WIN, EventCode.KEYCODE_LEFT_WIN,
                R.drawable.csg_icon_win, R.drawable.csg_icon_win, view,
                R.id.key_win, R.id.key_combination_win_concat);

        KeyCombinationItem leftCtrl = new KeyCombinationItem(EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL,
                R.drawable.csg_icon_ctrl_l, R.drawable.csg_icon_ctrl_r, view,
                R.id.key_win_ctrl, R.id.key_combination_ctrl_concat);

        KeyCombinationItem leftShift = new KeyCombinationItem(EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT,
                R.drawable.csg_icon_shift_l, R.drawable.csg_icon_shift_r, view,
                R.id.key_win_shift, R.id.key_combination_shift_concat);

        KeyCombinationItem leftAlt = new KeyCombinationItem(EventCode.KEYCODE_LEFT_ALT, EventCode.KEYCODE_RIGHT_ALT,
                R.drawable.csg_icon_alt_l, R.drawable.csg_icon_alt_r, view,
                R.id.key_win_alt, R.id.key_combination_alt_concat);

        winItem.bindTo((EditorButtonInfo) (widgetInfo));
        leftCtrl.bindTo((EditorButtonInfo) (widgetInfo));
        leftShift.bindTo((EditorButtonInfo) (widgetInfo));
        leftAlt.bindTo((EditorButtonInfo) (widgetInfo));

    }

    /**
     * Same as addWinCombinations for the Mac row. Every Mac item repeats one icon for both sides,
     * and the Mac key and Option also repeat one code.
     */
    private void addMacCombinations() {
        KeyCombinationItem macItem = new KeyCombinationItem(EventCode.KEYCODE_MAC, EventCode.KEYCODE_MAC,
                R.drawable.csg_icon_mac, R.drawable.csg_icon_mac, view,
                R.id.key_mac, R.id.key_combination_cmd_concat);

        KeyCombinationItem leftCtrl = new KeyCombinationItem(EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL,
                R.drawable.csg_icon_ctrl_mac, R.drawable.csg_icon_ctrl_mac, view,
                R.id.key_mac_ctrl, R.id.key_combination_ctrl_concat);

        KeyCombinationItem leftShift = new KeyCombinationItem(EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT,
                R.drawable.csg_icon_shift_mac, R.drawable.csg_icon_shift_mac, view,
                R.id.key_mac_shift, R.id.key_combination_shift_concat);

        KeyCombinationItem leftOption = new KeyCombinationItem(EventCode.KEYCODE_OPTION, EventCode.KEYCODE_OPTION,
                R.drawable.csg_icon_opt, R.drawable.csg_icon_opt, view,
                R.id.key_mac_opt, R.id.key_combination_opt_concat);

        macItem.bindTo((EditorButtonInfo) (widgetInfo));
        leftCtrl.bindTo((EditorButtonInfo) (widgetInfo));
        leftShift.bindTo((EditorButtonInfo) (widgetInfo));
        leftOption.bindTo((EditorButtonInfo) (widgetInfo));
    }

    /**
     * Translates one key view's activation and side tag into event codes on the widget info,
     * creating an empty EditorButtonInfo when there is none. Windows Ctrl, Alt and Shift enable
     * exactly one side when active and clear both sides when inactive. Mac Ctrl and Shift set the
     * left code from activation and always clear the right one. Views with other ids change
     * nothing.
     */
    private void onKeyToggled(View view) {
        if (view == null) {
            return;
        }
        if (widgetInfo == null) {
            widgetInfo = new EditorButtonInfo();
        }
        EditorButtonInfo info = (EditorButtonInfo) widgetInfo;
        int id = view.getId();
        if (id == R.id.key_win) {
            info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_WIN, view.isActivated());
        } else if (id == R.id.key_win_ctrl) {
            if (!view.isActivated()) {
                info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_CTRL, false);
                info.setEventCodeEnabled(EventCode.KEYCODE_RIGHT_CTRL, false);

            } else {
                // Example: Ctrl active with tag false enables the right Ctrl code and disables the
                // left; with no tag the left one is used.
                boolean left = true;
                if (view.getTag() == null) {
                    left = true;
                } else {
                    left = (Boolean) view.getTag();
                }
                info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_CTRL, left);
                info.setEventCodeEnabled(EventCode.KEYCODE_RIGHT_CTRL, !left);

            }
        } else if (id == R.id.key_win_alt) {
            if (!view.isActivated()) {
                info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_ALT, false);
                info.setEventCodeEnabled(EventCode.KEYCODE_RIGHT_ALT, false);

            } else {
                boolean left = true;
                if (view.getTag() == null) {
                    left = true;
                } else {
                    left = (Boolean) view.getTag();
                }
                info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_ALT, left);
                info.setEventCodeEnabled(EventCode.KEYCODE_RIGHT_ALT, !left);
            }
        } else if (id == R.id.key_win_shift) {
            if (!view.isActivated()) {
                info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_SHIFT, false);
                info.setEventCodeEnabled(EventCode.KEYCODE_RIGHT_SHIFT, false);

            } else {
                boolean left = true;
                if (view.getTag() == null) {
                    left = true;
                } else {
                    left = (Boolean) view.getTag();
                }
                info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_SHIFT, left);
                info.setEventCodeEnabled(EventCode.KEYCODE_RIGHT_SHIFT, !left);
            }
        } else if (id == R.id.key_mac_shift) {
            // Mac Shift shares both Shift codes with the Windows row, so whichever of the two
            // views is handled last decides them.
            info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_SHIFT, view.isActivated());
            info.setEventCodeEnabled(EventCode.KEYCODE_RIGHT_SHIFT, false);
        } else if (id == R.id.key_mac) {
            info.setEventCodeEnabled(EventCode.KEYCODE_MAC, view.isActivated());
        } else if (id == R.id.key_mac_ctrl) {
            info.setEventCodeEnabled(EventCode.KEYCODE_LEFT_CTRL, view.isActivated());
            info.setEventCodeEnabled(EventCode.KEYCODE_RIGHT_CTRL, false);
        } else if (id == R.id.key_mac_opt) {
            info.setEventCodeEnabled(EventCode.KEYCODE_OPTION, view.isActivated());
        }
    }

    /**
     * Only swaps the icon of a Windows Ctrl, Alt or Shift view and stores the side as its tag. The
     * event codes change when onKeyToggled next reads that tag, which happens in
     * applySystemSelection.
     */
    private void setModifierSide(ImageView image, boolean left) {
        if (image == null) {
            return;
        }
        if (widgetInfo == null) {
            widgetInfo = new EditorButtonInfo();
        }
        EditorButtonInfo info = (EditorButtonInfo) widgetInfo;
        if (left) {
            int id = image.getId();
            if (id == R.id.key_win_ctrl) {
                image.setImageResource(R.drawable.csg_icon_ctrl_l);
            } else if (id == R.id.key_win_alt) {
                image.setImageResource(R.drawable.csg_icon_alt_l);
            } else if (id == R.id.key_win_shift) {
                image.setImageResource(R.drawable.csg_icon_shift_l);
            }

        } else {
            int id = image.getId();
            if (id == R.id.key_win_ctrl) {
                image.setImageResource(R.drawable.csg_icon_ctrl_r);
            } else if (id == R.id.key_win_alt) {
                image.setImageResource(R.drawable.csg_icon_alt_r);
            } else if (id == R.id.key_win_shift) {
                image.setImageResource(R.drawable.csg_icon_shift_r);
            }
        }
        image.setTag(left);
    }

    /**
     * Consumes every touch on a key view. The pressed state gives feedback on down and up, while
     * the gesture detector decides between a tap and a long press.
     */
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // the gesture listener looks the touched key up by this id
        e.setSource(view.getId());
        switch (e.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                view.setPressed(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                view.setPressed(false);
                break;
            }
        }

        gestureDetector.onTouchEvent(e);
        return true;
    }

    /**
     * Returns before touching the views when no widget is given. The icon comes from the field
     * this.widgetInfo rather than the parameter. A failure there is only logged and leaves the
     * previous image in place, and the key row is still updated.
     */
    @Override
    protected void loadWidget(WidgetInfo widgetInfo, boolean isNew) {
        super.loadWidget(widgetInfo, isNew);
        if (widgetInfo == null) {
            return;
        }
        button.setEnabled(true);
        try {
            int resourceId = KeyBinding.iconFor(((EditorButtonInfo) this.widgetInfo).getPrimaryEvent().eCode);
            eventImage.setImageResource(resourceId);
        } catch (Exception e) {
            log.error("XpadWizardKeysChooseCombination::bind error: " + e.toString());
        }
        updateKeyboardLayout();
    }

    @Override
    protected void onEditStart() {
        ((TextView) view.findViewById(R.id.dialog_title)).setText(
                view.getResources().getString(R.string.xpad_wizard_select_mouse_combination_edit));
    }

    /**
     * Picks the row from the stored system info rather than from pollInterval, so a loaded widget
     * overrides the initial choice made in bindViews.
     */
    private void updateKeyboardLayout() {
        if (widgetInfo == null) {
            return;
        }
        if (3 == ((EditorButtonInfo) widgetInfo).getSystemInfo()) {
            showMacKeys();
            addMacCombinations();
        } else {
            showWinKeys();
            addWinCombinations();
        }
    }

    private void setSystemType(int s) {
        ((EditorButtonInfo) widgetInfo).setSystemInfo(s);
    }

    /**
     * Writes the visible row as the system type (3 for the Mac row, 5 otherwise) and turns off
     * every key of the hidden row.
     */
    protected void applySystemSelection() {
        if (macButton.isActivated()) {
            setSystemType(3);
            // The order inside the loop matters: the hidden key is cleared and applied first, then
            // the visible one, because both rows write the same Ctrl and Shift codes. With the Mac
            // row active and Ctrl on, the Windows Ctrl clears both Ctrl codes and the Mac Ctrl
            // then sets the left one again; in the reverse order, Ctrl would end up cleared.
            for (int i = 0; i < 4; i++) {
                winKeyViews[i].setActivated(false);
                onKeyToggled(winKeyViews[i]);
                onKeyToggled(macKeyViews[i]);
            }
        } else {
            setSystemType(5);
            for (int i = 0; i < 4; i++) {
                macKeyViews[i].setActivated(false);
                onKeyToggled(macKeyViews[i]);
                onKeyToggled(winKeyViews[i]);
            }
        }
    }

    /**
     * Only requires a widget to exist; no key has to be chosen.
     */
    @Override
    protected boolean isValid() {
        return widgetInfo != null;
    }

    /**
     * Every call rewrites the widget info from the current views before returning it.
     */
    @Override
    protected WidgetInfo getWidgetInfo() {
        applySystemSelection();
        return super.getWidgetInfo();
    }

}
