/*
 * First wizard page, where the user picks the kind of component to add. Three image buttons each
 * ask the listener for a different next step: key or numeric selection, mouse choice, or joystick
 * choice. The page carries no widget of its own. Its STEP constants are layout resource ids used
 * as step identifiers, which other pages such as the joystick editor use as their next step.
 */
package com.galsario.remote.xpad.wizard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class ComponentSelectPage extends WizardStep {

    /**
     * Each step id is a layout resource id, so the ids stay distinct from one another.
     */
    public static final int STEP_SELECT_COMPONENT = R.layout.xpad_wizard_select_component;

    public static final int STEP_SELECT_KEY_NUMERIC = R.layout.xpad_wizard_select_key_numeric;

    public static final int STEP_KEYS_COMBINATION = R.layout.xpad_wizard_keys_combination_page;

    public static final int STEP_KEYS_ICON = R.layout.xpad_wizard_keys_icon_page;

    public static final int STEP_KEYS_APPEARANCE = R.layout.xpad_wizard_keys_appearance_page;

    public static final int STEP_MOUSE_CHOOSE = R.layout.xpad_wizard_mouse_choose;

    public static final int STEP_MOUSE_COMBINATION = R.layout.xpad_wizard_mouse_combination_page;

    public static final int STEP_MOUSE_APPEARANCE = R.layout.xpad_wizard_mouse_appearance_page;

    public static final int STEP_JOYSTICK_CHOOSE = R.layout.xpad_wizard_joystick_choose;

    public static final int STEP_JOYSTICK_APPEARANCE = R.layout.xpad_wizard_joystick_appearance_page;

    public static final int STEP_SCROLLBAR_APPEARANCE = R.layout.xpad_wizard_scrollbar_appearance_page;

    public static final int STEP_NUMERIC_APPEARANCE = R.layout.xpad_wizard_numeric_appearance_page;

    public static final int STEP_TRACKPOINT_APPEARANCE = R.layout.xpad_wizard_trackpoint_appearance_page;

    public ComponentSelectPage(View view, int step, WizardStepListener listener, Context context) {
        super(view, step, listener, context);
    }

    @Override
    protected void attach(Context context) {
        // The selector background is looked up by name; a result of 0 or less leaves all three
        // buttons with their layout backgrounds.
        int bg = helper.getDrawableId ( "grid_selector_background" );

        final ImageView ctrlButton = (ImageView) view.findViewById(R.id.component_ctrl);
        if (bg > 0) {
            ctrlButton.setBackgroundResource(bg);
        }

        // With no listener set, a click does nothing.
        view.findViewById(R.id.component_ctrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The control button leads to key and numeric selection rather than a step of
                    // its own.
                    listener.onNextStep(STEP_SELECT_KEY_NUMERIC);
                }
            }
        });

        final ImageView classicButton = (ImageView) view.findViewById(R.id.component_mouse);
        if (bg > 0) {
            classicButton.setBackgroundResource(bg);
        }

        view.findViewById(R.id.component_mouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextStep(STEP_MOUSE_CHOOSE);
                }
            }
        });

        final ImageView newButton = (ImageView) view.findViewById(R.id.component_joystick);
        if (bg > 0) {
            newButton.setBackgroundResource(bg);
        }

        view.findViewById(R.id.component_joystick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextStep(STEP_JOYSTICK_CHOOSE);
                }
            }
        });

        // Set to -1 rather than a step id; navigation from this page happens only through the
        // three click handlers.
        nextAction = -1;
    }

    /**
     * Ignoring the widget keeps this page empty, which matches getWidgetInfo always returning
     * null.
     */
    @Override
    public void setWidgetInfo(WidgetInfo widgetInfo) {
        // no op
    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        return null;
    }
}
