/*
 * Callbacks for a WheelView scrollbar panel being shown or hidden.
 */
package com.galsario.remote.session.overlay.scrollbar;

public interface ScrollbarVisibilityListener {
    public void onPanelShown(WheelView scrollbar);
    public void onPanelHidden(WheelView scrollbar);
}
