/*
 * Wraps an already inflated pinch-settings view whose root is a LinearLayout, exposing it and its
 * two checkable options as fields. bind is the only factory; it finds each option by id and throws
 * an exception naming the first one that is missing.
 */
package com.galsario.remote.view.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.galsario.remote.enterprise.R;

public final class ToolbarPinchBinding {
    @NonNull
    private final LinearLayout layout;

    /**
     * This is the same view as the private layout field returned by getLayout.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final CheckedTextView enableOneFingerPan;

    @NonNull
    public final CheckedTextView onscreenPinch;

    private ToolbarPinchBinding(@NonNull LinearLayout layout, @NonNull LinearLayout root,
            @NonNull CheckedTextView enableOneFingerPan, @NonNull CheckedTextView onscreenPinch) {
        this.layout = layout;
        this.root = root;
        this.enableOneFingerPan = enableOneFingerPan;
        this.onscreenPinch = onscreenPinch;
    }

    @NonNull
    public LinearLayout getLayout() {
        return layout;
    }

    @NonNull
    public static ToolbarPinchBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this block skips the return, so the code below runs only for a missing
        // view, with id holding the id that failed.
        missingId: {
            LinearLayout root = (LinearLayout) rootView;

            id = R.id.tob_enable_one_finger_pan;
            CheckedTextView enableOneFingerPan = (CheckedTextView) rootView.findViewById(id);
            if (enableOneFingerPan == null) {
                break missingId;
            }

            id = R.id.tob_onscreen_remote_pinch;
            CheckedTextView onscreenPinch = (CheckedTextView) rootView.findViewById(id);
            if (onscreenPinch == null) {
                break missingId;
            }

            // Both options were found by this point, so neither field is null.
            return new ToolbarPinchBinding((LinearLayout) rootView, root, enableOneFingerPan,
                    onscreenPinch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
