/*
 * Wraps a frame settings view tree whose root must be a LinearLayout, exposing its four required
 * child views as final fields. bind is the only factory; there is no inflate method, so callers
 * inflate the layout themselves.
 */
package com.galsario.remote.view.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.enterprise.R;

public final class FrameSettingsBinding {
    @NonNull
    private final LinearLayout layout;

    @NonNull
    public final TextView name;

    @NonNull
    public final View line;

    @NonNull
    public final CheckedTextView lockOrientation;

    @NonNull
    public final LinearLayout frameRate;

    private FrameSettingsBinding(@NonNull LinearLayout layout, @NonNull TextView name,
            @NonNull View line, @NonNull CheckedTextView lockOrientation,
            @NonNull LinearLayout frameRate) {
        this.layout = layout;
        this.name = name;
        this.line = line;
        this.lockOrientation = lockOrientation;
        this.frameRate = frameRate;
    }

    @NonNull
    public LinearLayout getLayout() {
        return layout;
    }

    @NonNull
    public static FrameSettingsBinding bind(@NonNull View rootView) {
        // Holds the id being looked up. When a lookup fails and the labeled block is left early,
        // the exception names exactly that resource.
        int id;
        missingId: {
            id = R.id.frame_name;
            TextView name = (TextView) rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = R.id.line;
            View line = rootView.findViewById(id);
            if (line == null) {
                break missingId;
            }

            id = R.id.tob_settings_lock_orientation;
            CheckedTextView lockOrientation = (CheckedTextView) rootView.findViewById(id);
            if (lockOrientation == null) {
                break missingId;
            }

            id = R.id.tob_view_frame_rate;
            LinearLayout frameRate = (LinearLayout) rootView.findViewById(id);
            if (frameRate == null) {
                break missingId;
            }

            // Reached only when all four lookups succeed; the root cast throws ClassCastException
            // if the root is not a LinearLayout.
            return new FrameSettingsBinding((LinearLayout) rootView, name, line, lockOrientation,
                    frameRate);
        }
        // getResourceName turns the failing id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
