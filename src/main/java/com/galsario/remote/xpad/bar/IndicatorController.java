/*
 * Wires the three bar buttons to one click handler that turns a button's position in BUTTON_IDS
 * into a message code for the toolbar handler, so reordering that array changes what each button
 * sends. release unhooks the buttons and drops both references. No other method may be called
 * after it, because getView would then have no root view.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;

/**
 * The indicator bar shown while the gamepad toolbar is folded. Its buttons post their action to
 * the toolbar handler: 1 toggles the toolbar, 2 toggles all keys, 3 toggles the profile bar.
 */
public class IndicatorController implements View.OnClickListener {
    private static final int[] BUTTON_IDS = {
            R.id.xpad_toolbar_indicator,
            R.id.xpad_toolbar_allkeys,
            R.id.xpad_toolbar_browseprofiles };

    private RelativeLayout rootView;
    private XPadToolbarController.ToolbarHandler handler;

    public IndicatorController(Context context, RelativeLayout rootView, XPadToolbarController.ToolbarHandler handler) {
        this.rootView = rootView;
        this.handler = handler;
        for (int id : BUTTON_IDS) {
            View v = rootView.findViewById(id);
            // A button missing from the layout is skipped rather than failing.
            if (v != null)
                v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i] == v.getId()) {
                // Index 0 sends 1 and index 2 sends 3; clicks on unknown ids send nothing.
                handler.obtainMessage(i + 1).sendToTarget();
                return;
            }
        }
    }

    public View getView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Height of the bar in pixels; 0 until it has been laid out.
     */
    public int getBarHeight() {
        View v = getView(R.id.xpad_toolbar_indicator);
        // The indicator button's height stands for the whole bar.
        return v != null ? v.getHeight() : 0;
    }

    public void setVisibility(int visibility) {
        for (int id : BUTTON_IDS) {
            View v = getView(id);
            if (v != null)
                v.setVisibility(visibility);
        }
    }

    public void release() {
        for (int id : BUTTON_IDS) {
            View v = getView(id);
            if (v != null)
                v.setOnClickListener(null);
        }
        // The listeners were cleared above, so no later click can reach this null handler.
        handler = null;
        rootView = null;
    }
}
