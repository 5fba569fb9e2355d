/*
 * Declares the toolbar settings a presenter can read or change: layout mode, screen flags,
 * dismissed state, server type and gesture options. PopupPresenter reads isDismissed to pick its
 * popup background.
 */
package com.galsario.remote.session.toolbar;

public interface ToolbarControls {
    void setLayoutMode(int layoutMode);
    void setFullscreen(boolean isFullscreen);
    boolean isFullscreen();
    void setTablet(boolean isTablet);
    boolean isTablet();
    void setWidescreen(boolean isWidescreen);
    boolean isWidescreen();
    void setDismissed(boolean isDismissed);
    boolean isDismissed();
    int getServerType();
    void setOnscreenPinch(boolean enable);
    void setOneFingerPan(boolean enable);
    boolean isMultiWindow();
    boolean isOnscreenPinch();
    boolean isOneFingerPan();
}
