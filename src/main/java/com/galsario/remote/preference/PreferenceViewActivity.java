package com.galsario.remote.preference;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galsario.remote.enterprise.R;

/**
 * Host of the settings fragments (R.id.preference_content): it opens on MainSettingsFragment,
 * which reads the launch extra ARG_KEY_PREFS_CODE and opens the account, about and send-log pages
 * in the same container. A fragment may take over the back key through setOnBackPressedListener.
 */
public class PreferenceViewActivity extends AppCompatActivity {
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private OnBackPressedListener onBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.preference_content);
        setContentView(content);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preference_content, new MainSettingsFragment()).commit();
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
