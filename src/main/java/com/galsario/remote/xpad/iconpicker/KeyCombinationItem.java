/*
 * Binds one modifier's two views to a button's combination. The left code wins when both are
 * present, and the key view's icon, activated state and tag, along with the joiner's visibility,
 * all follow that one decision.
 */
package com.galsario.remote.xpad.iconpicker;

import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.xpad.editor.EditorButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

/**
 * One modifier key of a key combination (e.g. Ctrl with its left and right codes) and the two
 * views that show it: the key image and the "+" joining it to the key.
 */
public class KeyCombinationItem {
    private final EventCode leftCode;
    private final EventCode rightCode;
    private final int leftIcon;
    private final int rightIcon;
    private final ImageView keyView;
    private final View concatView;

    public KeyCombinationItem(EventCode leftCode, EventCode rightCode, int leftIcon, int rightIcon,
                              View view, int keyViewId, int concatViewId) {
        this.leftCode = leftCode;
        this.rightCode = rightCode;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.keyView = (ImageView) view.findViewById(keyViewId);
        // Either view may be absent from the layout; bindTo then skips it.
        this.concatView = view.findViewById(concatViewId);
    }

    /**
     * Shows whether the button's combination holds this modifier, and on which side. The side is
     * kept in the key view's tag (true for left), as the key editors read it.
     */
    public void bindTo(EditorButtonInfo info) {
        boolean left = info.containsEventCode(leftCode);
        // Checked only when left is absent, so a combination holding both codes counts as left.
        boolean right = !left && info.containsEventCode(rightCode);
        if (keyView != null) {
            keyView.setImageResource(right ? rightIcon : leftIcon);
            keyView.setActivated(left || right);
            // With neither code present the tag stays true and the left icon shows, deactivated.
            keyView.setTag(!right);
        }
        // GONE rather than INVISIBLE, so an unused joiner takes no space.
        if (concatView != null)
            concatView.setVisibility(left || right ? View.VISIBLE : View.GONE);
    }
}
