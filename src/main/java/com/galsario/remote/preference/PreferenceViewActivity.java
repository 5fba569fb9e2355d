package com.galsario.remote.preference;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of the settings fragments (R.id.preference_content). A fragment may take over the back key
 * through setOnBackPressedListener. Placeholder host: its own issue writes the rest of the screen.
 */
public class PreferenceViewActivity extends AppCompatActivity {
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private OnBackPressedListener onBackPressedListener;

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
