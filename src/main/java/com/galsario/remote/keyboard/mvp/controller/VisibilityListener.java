/*
 * Receives true when a keyboard view is shown and false when one is dismissed.
 */
package com.galsario.remote.keyboard.mvp.controller;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
