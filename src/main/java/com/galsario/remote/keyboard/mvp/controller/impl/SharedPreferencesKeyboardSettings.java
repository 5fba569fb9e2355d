/*
 * Stores keyboard settings in SharedPreferences. Both boolean flags read false when unset, and the
 * height is kept under a portrait or a landscape key and reads 0 when unset. Every write uses
 * apply, which updates memory at once and writes to disk in the background. The older inverted
 * prediction key is converted to the new key once, then removed.
 */
package com.galsario.remote.keyboard.mvp.controller.impl;

import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.galsario.remote.keyboard.mvp.controller.KeyboardSettings;

public class SharedPreferencesKeyboardSettings implements KeyboardSettings {

    private static final String SP_KEY_AUTO_POPUP_KEYBOARD = "SP_KEY_AUTO_POPUP_KEYBOARD";
    private static final String SP_KEY_IME_PREDICTION = "SP_KEY_IME_PREDICTION";
    /**
     * @Deprecated {@link #SP_KEY_IME_PREDICTION} use new key
     */
    private static final String SP_KEY_DISABLE_IME_PREDICTION = "SP_KEY_DISABLE_IME_PREDICTION";
    /**
     * These are key names for the saved heights and do not depend on Configuration's orientation
     * numbers.
     */
    private static final String ORIENTATION_PORTRAIT = "ORIENTATION_PORTRAIT";
    private static final String ORIENTATION_LANDSCAPE = "ORIENTATION_LANDSCAPE";

    private final SharedPreferences prefs;

    public SharedPreferencesKeyboardSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void setAutoPopup(boolean enable) {
        prefs.edit().putBoolean(SP_KEY_AUTO_POPUP_KEYBOARD, enable).apply();
    }

    @Override
    public boolean isAutoPopup() {
        return prefs.getBoolean(SP_KEY_AUTO_POPUP_KEYBOARD, false);
    }

    @Override
    public boolean isImePrediction() {
        return prefs.getBoolean(SP_KEY_IME_PREDICTION, false);
    }

    public void setImePrediction(boolean enable) {
        prefs.edit().putBoolean(SP_KEY_IME_PREDICTION, enable).apply();
    }

    /**
     * Repeated calls are harmless: the old key is removed after conversion, so later calls find
     * nothing to do. For example, a stored disable value of true becomes prediction false.
     */
    @Override
    public void migrateImePrediction() {
        // Migrate values to the new key
        if (prefs.contains(SP_KEY_DISABLE_IME_PREDICTION)) {
            // old key is true means "disable" while new key is true means "enable"
            setImePrediction(!prefs.getBoolean(SP_KEY_DISABLE_IME_PREDICTION, false));

            // once migration is done, we just simply remove old key
            prefs.edit().remove(SP_KEY_DISABLE_IME_PREDICTION).apply();
        }
    }

    @Override
    public void saveHeight(int height, int orientation) {
        // Any orientation other than landscape, including undefined, is saved under the portrait
        // key.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                prefs.edit().putInt(ORIENTATION_PORTRAIT, height).apply();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                prefs.edit().putInt(ORIENTATION_LANDSCAPE, height).apply();
                break;
        }
    }

    @Override
    public int getHeight(int orientation) {
        // Uses the same mapping as saveHeight, so a height saved with any non-landscape
        // orientation is read back under the portrait key.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                return prefs.getInt(ORIENTATION_PORTRAIT, 0);
            case Configuration.ORIENTATION_LANDSCAPE:
                return prefs.getInt(ORIENTATION_LANDSCAPE, 0);
        }
    }
}
