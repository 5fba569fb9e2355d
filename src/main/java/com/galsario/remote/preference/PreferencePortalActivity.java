package com.galsario.remote.preference;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galsario.remote.enterprise.R;

/**
 * Settings host opened from the portal menu: PortalSettingsFragment in R.id.preference_content,
 * where it also opens the about and send-log pages.
 */
public class PreferencePortalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.preference_content);
        setContentView(content);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preference_content, new PortalSettingsFragment()).commit();
        }
    }
}
