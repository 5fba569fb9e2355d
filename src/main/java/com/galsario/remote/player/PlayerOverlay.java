package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Full-size layer over the remote screen that holds the toolbar and the other floating controls.
 * Its visibility is kept across recreation.
 */
public class PlayerOverlay extends RelativeLayout {

    private static final String KEY_VISIBILITY = "PlayerOverlayVisibility";

    public PlayerOverlay(Context context) {
        super(context);
    }

    public RelativeLayout.LayoutParams getDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void saveState(Bundle bundle) {
        bundle.putInt(KEY_VISIBILITY, getVisibility());
    }

    public void restoreState(Bundle bundle) {
        setVisibility(bundle.getInt(KEY_VISIBILITY, View.VISIBLE));
    }
}
