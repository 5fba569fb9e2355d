/*
 * Callback for a WheelView whose scroll changed, given the rotation count.
 */
package com.galsario.remote.session.overlay.scrollbar;

public interface ScrollbarChangingListener {
    public void onScrollChanged(WheelView scrollbar, int rotations);
}
