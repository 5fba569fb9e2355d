package com.galsario.remote.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An extra full-size view laid over the remote screen while shown.
 */
public class AuxiliaryView {

    private View view;

    public void show(Context context, PlayerView parent) {
        if (view == null) {
            view = new View(context);
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }
}
