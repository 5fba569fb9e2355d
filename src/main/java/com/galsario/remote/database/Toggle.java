/*
 * Mutable label with enabled and visible flags; the flags are Boolean objects, so either may be
 * null.
 */
package com.galsario.remote.database;

public class Toggle {
    public Boolean enabled;
    public String label;
    public Boolean visible;

    public Toggle(String label, Boolean enabled, Boolean visible) {
        this.label = label;
        this.enabled = enabled;
        this.visible = visible;
    }
}
