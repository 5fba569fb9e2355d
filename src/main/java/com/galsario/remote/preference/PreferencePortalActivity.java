package com.galsario.remote.preference;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings host opened from the portal menu. Placeholder host: its own issue writes the screen.
 */
public class PreferencePortalActivity extends AppCompatActivity {
}
