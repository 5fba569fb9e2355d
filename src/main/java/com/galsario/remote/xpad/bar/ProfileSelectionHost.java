package com.galsario.remote.xpad.bar;

/**
 * Marks the holder of the profile list and its selection (ProfileAdapter).
 */
public interface ProfileSelectionHost {
}
