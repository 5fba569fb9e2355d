/*
 * Keeps toolbar options in SharedPreferences, with each getter reading the key that one setter
 * writes. The pairs are setTablet with isWidescreen on TOOLBAR_LOCK, setWidescreen with
 * isDismissed on TOOLBAR_LOCATION_BOTTOM, setLayoutMode with getServerType on the frame-rate key,
 * and setDismissed with isMultiWindow on the remote-cursor key. Writes use apply(), which updates
 * the in-memory values at once and saves to disk in the background.
 */
package com.galsario.remote.session.toolbar;

import android.content.SharedPreferences;

public abstract class ToolbarPreferences implements ToolbarControls {

    private final SharedPreferences prefs;

    public ToolbarPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void setTablet(boolean tablet) {
        prefs.edit().putBoolean("TOOLBAR_LOCK", tablet).apply();
    }

    @Override
    public boolean isWidescreen() {
        return prefs.getBoolean("TOOLBAR_LOCK", false);
    }

    @Override
    public void setWidescreen(boolean wideScreen) {
        prefs.edit().putBoolean("TOOLBAR_LOCATION_BOTTOM", wideScreen).apply();
    }

    @Override
    public boolean isDismissed() {
        return prefs.getBoolean("TOOLBAR_LOCATION_BOTTOM", true);
    }

    @Override
    public void setLayoutMode(int fps) {
        prefs.edit().putInt("SP_KEY_FRAME_RATE", fps).apply();
    }

    @Override
    public int getServerType() {
        // Defaults to 30, the HIGH rate; FrameRateItem writes mode.fps here through setLayoutMode,
        // so a value written from there is one of 8, 15, 30 or 60.
        return prefs.getInt("SP_KEY_FRAME_RATE", FrameRateItem.FrameRate.HIGH.fps);
    }

    @Override
    public boolean isMultiWindow() {
        return prefs.getBoolean("SP_KEY_TOOLBAR_REMOTE_CURSOR", true);
    }

    @Override
    public void setDismissed(boolean dismissed) {
        prefs.edit().putBoolean("SP_KEY_TOOLBAR_REMOTE_CURSOR", dismissed).apply();
    }

    @Override
    public boolean isOnscreenPinch() {
        // Written by setOnscreenPinch. Reads false when unset.
        return prefs.getBoolean("SP_KEY_ENABLE_REMOTE_PINCH", false);
    }

    @Override
    public void setOnscreenPinch(boolean enable) {
        prefs.edit().putBoolean("SP_KEY_ENABLE_REMOTE_PINCH", enable).apply();
    }

    @Override
    public boolean isOneFingerPan() {
        // Written by setOneFingerPan. Reads true when unset.
        return prefs.getBoolean("SP_KEY_ENABLE_ONE_FINGER_PAN", true);
    }

    @Override
    public void setOneFingerPan(boolean enable) {
        prefs.edit().putBoolean("SP_KEY_ENABLE_ONE_FINGER_PAN", enable).apply();
    }
}
