/*
 * Persisted keyboard preferences: an auto-popup flag, an IME prediction flag, and a saved keyboard
 * height for each orientation.
 */
package com.galsario.remote.keyboard.mvp.controller;

public interface KeyboardSettings {
    void setAutoPopup(boolean enable);

    boolean isAutoPopup();

    boolean isImePrediction();

    void migrateImePrediction();

    void saveHeight(int height, int orientation);

    int getHeight(int orientation);
}
