/*
 * Turns a button configuration into a touchable image view that drives one action. createView
 * builds the action from the first configured action entry, picks mouse or gamepad backgrounds and
 * resolves released and pressed icons into state-list drawables. Touches then press and release
 * that action, either directly or as a latch in toggle mode. Detach releases a latched button and
 * attach presses it again, keeping the flag set in between.
 */
package com.galsario.remote.xpad;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.StateListDrawables;
import com.galsario.remote.xpad.action.Action;
import com.galsario.remote.xpad.action.ToggleMouseButtonAction;
import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.keymap2.KeyBinding;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonWidget extends AbstractWidget<ImageView, ButtonInfo> {
    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Built once in createView; every touch and lifecycle callback forwards to it.
     */
    private Action action;
    /**
     * Changed only in toggle mode, where it is true while the button is latched down.
     */
    private boolean pressed = false;
    private boolean toggleMode;

    public ButtonWidget() {
    }

    @Override
    public ImageView createView(ButtonInfo info) {
        /* Create action. */
        ActionFactory factory = new ActionFactory(getHost());
        // Entries after index 0 are ignored.
        ActionInfo actionInfo = info.getActionList().get(0); // Currently only consider first action
        action = factory.create(info.getTrigger(), actionInfo, info.getRepeatPolicy());
        toggleMode = info.getToggleMode();

        /* Create view. */
        int releasedBackground, pressedBackground;
        // Titles M_LEFT, M_RIGHT and M_MIDDLE, in any case, use the mouse background pair; all
        // other titles use the gamepad pair.
        if (isMouseButton(info.getTitle())) {
            releasedBackground = getMouseBackground(info.getBGColor(), true);
            pressedBackground = getMouseBackground(info.getBGColor(), false);
        } else {
            releasedBackground = getGamepadBackground(info.getBGColor(), true);
            pressedBackground = getGamepadBackground(info.getBGColor(), false);
        }

        /* Because three icons can be used to specify a button, we must resolve
         * their resource identifiers in a specific order.
         */

        /* Find the name of the key, which is the default of releasedIcon. */
        String name = info.getForegroundUp();
        name = TextUtils.isEmpty(name) ? getKeyName(info) : name;
        // resolveId substitutes the empty icon when the name has no drawable; lookupId below does
        // not, which is why its result is checked for 0.
        int releasedIcon = resolveId(name);

        /* Resolved pressedIcon default to releasedIcon if not found. */
        int pressedIcon = lookupId(info.getForegroundDown());
        if (0 == pressedIcon)
            pressedIcon = releasedIcon;

        ImageView view = new ImageView(getHost().getContext());
        // Being clickable lets the framework set the pressed state on touch, which the state-list
        // drawables below switch on; onTouch returns false so that default handling still runs.
        view.setClickable(true);

        Drawable background = WidgetUtils.createButtonDrawable(releasedIcon, releasedBackground, info, view);
        Drawable pressedDrawable = WidgetUtils.createButtonDrawable(pressedIcon, pressedBackground, info, view);
        // createButtonDrawable gives null unless the released or pressed icon is the primary key's
        // icon; mouse buttons and any null fall back to the plain background resources, without
        // the combined modifier layer.
        if (isMouseButton(info.getTitle()) || null == background || null == pressedDrawable) {
            background = getDrawable2(releasedBackground);
            pressedDrawable = getDrawable2(pressedBackground);
        }

        StateListDrawable stateBackground = new StateListDrawable();
        // The pressed entry goes in before the default one because a StateListDrawable shows the
        // first entry whose states match.
        StateListDrawables.addPressedState(stateBackground, pressedDrawable);
        StateListDrawables.addDefaultState(stateBackground, background);

        // When no pressed icon name resolved, both entries hold the same released icon.
        Drawable pressedForeground = getDrawable2(pressedIcon);
        Drawable releaseForeground = getDrawable2(releasedIcon);
        StateListDrawable stateForeground = new StateListDrawable();
        StateListDrawables.addPressedState(stateForeground, pressedForeground);
        StateListDrawables.addDefaultState(stateForeground, releaseForeground);

        view.setBackgroundDrawable(stateBackground);
        view.setImageDrawable(stateForeground);
        view.setPadding(0, 0, 0, 0);

        return view;
    }

    private boolean isMouseButton(String name) {
        return "M_LEFT".equalsIgnoreCase(name) ||
               "M_RIGHT".equalsIgnoreCase(name) ||
               "M_MIDDLE".equalsIgnoreCase(name);
    }

    /**
     * Color 1 picks the light-blue pair; any other value picks the standard pair.
     */
    private int getGamepadBackground(int color, boolean released) {
        switch (color) {
            case 1:
                return released ?
                        R.drawable.std_gp_bg_released_light_blue : R.drawable.std_gp_bg_pressed_light_blue;
            default:
                return released ?
                        R.drawable.std_gp_bg_released : R.drawable.std_gp_bg_pressed;
        }
    }

    private int getMouseBackground(int color, boolean released) {
        switch (color) {
            case 1:
                return released ?
                        R.drawable.std_mouse_bg_released_light_blue : R.drawable.std_mouse_bg_pressed_light_blue;
            default:
                return released ?
                        R.drawable.std_mouse_bg_released : R.drawable.std_mouse_bg_pressed;
        }
    }

    private String getKeyName(ButtonInfo info) {
        // Maps the primary event code to its key icon id, then back to a drawable name so
        // createView can pass it to resolveId.
        int keyIconId = KeyBinding.iconFor(new EditorButtonInfo(info).getPrimaryEvent().eCode);
        String name = resolver.getDrawableName(keyIconId);
        return name;
    }

    // Keep onAttach/onDetach symmetric
    @Override
    protected void onAttached() {
        // Matches only an unwrapped action, because ActionFactory wraps it for DOWN and UP
        // triggers and for any repeat mode but NONE.
        if (action instanceof ToggleMouseButtonAction)
            ((ToggleMouseButtonAction) action).setup(getHost());
        // Restores a latch that onDetached released while pressed stayed true.
        if (pressed)
            press();
    }

    @Override
    protected void onDetached() {
        if (pressed)
            release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Without toggle mode, ACTION_DOWN presses and ACTION_UP or ACTION_CANCEL releases. In
        // toggle mode the first tap's down sets pressed and presses while its up does nothing; the
        // second tap's down clears pressed and its up releases.
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (toggleMode) {
                    if (!pressed)
                        release();
                } else {
                    release();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (toggleMode) {
                    pressed = !pressed;
                    if (pressed)
                        press();
                } else {
                    press();
                }
                break;
        }
        return false;
    }

    private void press() {
        action.press();
    }

    private void release() {
        action.release();
    }

    @Override
    protected void onUnbound() {
    }
}
