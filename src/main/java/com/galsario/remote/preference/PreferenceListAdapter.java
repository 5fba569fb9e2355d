package com.galsario.remote.preference;

/**
 * Holds the callback of PreferenceListView rows.
 */
public class PreferenceListAdapter {

    /**
     * Told after a row click has stored the new value under the row's key.
     */
    public interface PreferenceChangeListener {
        void onPreferenceChanged(String key, Object newValue);
    }
}
