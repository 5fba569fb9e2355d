/*
 * Robolectric lifecycle plugin that, while each test's application state is set up, writes a fixed
 * ANDROID_ID into secure settings, so code reading it never gets an empty value.
 */
package com.galsario.remote;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host device's own settings that a phone has before any app starts and Robolectric leaves
 * empty: its ANDROID_ID.
 */
public class HostDevice implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1d0c3e9b7f2468");
    }
}
