/*
 * Shows the first wizard choice, between a key-combination component and a numeric keypad. attach
 * gives both tiles the grid selector background when that drawable exists, and routes each tap to
 * the listener's onNextStep with the matching ComponentSelectPage step. The page builds no widget,
 * so getWidgetInfo returns null and loadWidget only disables the action button.
 * STEP_KEYS_COMBINATION is left as the default next action.
 */
package com.galsario.remote.xpad.iconpicker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.xpad.dialog.WizardStep;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.ComponentSelectPage;

public class ComponentSelectWizard extends WizardStep {


    public ComponentSelectWizard(View view, int step, WizardStepListener listener, Context context) {
        super(view, step, listener, context);
    }

    @Override
    protected void attach(Context context) {
        // A non-positive id means the selector drawable was not found, and the tiles then keep
        // their layout background.
        int id = helper.getDrawableId("grid_selector_background");

        // Keys
        ImageView v = (ImageView) view.findViewById(R.id.component_keys);
        if(id > 0)
            v.setBackgroundResource(id);
        view.findViewById(R.id.component_keys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener is set.
                if(listener != null)
                    listener.onNextStep(ComponentSelectPage.STEP_KEYS_COMBINATION);
            }
        });

        // Numeric
        v = (ImageView) view.findViewById(R.id.component_numeric);
        if(id > 0)
            v.setBackgroundResource(id);
        view.findViewById(R.id.component_numeric).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onNextStep(ComponentSelectPage.STEP_NUMERIC_APPEARANCE);
            }
        });

        nextAction = ComponentSelectPage.STEP_KEYS_COMBINATION;

    }

    @Override
    protected WidgetInfo getWidgetInfo() {
        return null;
    }

    @Override
    public void loadWidget(WidgetInfo info, boolean edit) {
        button.setEnabled(false);
    }
}
