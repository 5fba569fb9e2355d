/*
 * Binds a view tree whose root must be a NestedScrollView and which must contain a TextView under
 * R.id.timeout_error. bind casts the root and finds that one view. It then returns the binding, or
 * throws a NullPointerException whose message carries the ID's resource name.
 */
package com.galsario.remote.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.enterprise.R;

public final class TimeoutErrorBinding {
    @NonNull
    public final NestedScrollView root;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView timeoutError;

    private TimeoutErrorBinding(@NonNull NestedScrollView root, @NonNull NestedScrollView scrollView,
            @NonNull TextView timeoutError) {
        this.root = root;
        this.scrollView = scrollView;
        this.timeoutError = timeoutError;
    }

    @NonNull
    public static TimeoutErrorBinding bind(@NonNull View rootView) {
        // id holds the looked-up view so a missing one can be named in the exception.
        int id;
        missingId: {
            // The cast runs before the lookup, so a root of another class fails with
            // ClassCastException.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            id = R.id.timeout_error;
            TextView timeoutError = rootView.findViewById(id);
            if (timeoutError == null) {
                break missingId;
            }

            return new TimeoutErrorBinding((NestedScrollView) rootView, scrollView, timeoutError);
        }
        // getResourceName returns the package:type/entry form, so the message ends in
        // id/timeout_error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
