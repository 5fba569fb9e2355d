/*
 * Contract for one gamepad element: its view, its placement, and attaching to or detaching from a
 * host.
 */
package com.galsario.remote.xpad;

import android.view.View;
import android.widget.RelativeLayout;

public interface XPadWidget {
    public View getView();
    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams);
    public void attach(XPadHost host);
    public void detach(XPadHost host);
}
