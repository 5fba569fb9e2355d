/*
 * Binds a view tree whose root must be a NestedScrollView and which must hold a TextView under
 * R.id.no_network_help. bind casts the root, looks up that text view, and then either builds the
 * binding through the private constructor or throws with the missing ID's name.
 */
package com.galsario.remote.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.enterprise.R;

public final class NoNetworkBinding {
    @NonNull
    public final NestedScrollView root;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView noNetworkHelp;

    private NoNetworkBinding(@NonNull NestedScrollView root, @NonNull NestedScrollView scrollView,
            @NonNull TextView noNetworkHelp) {
        this.root = root;
        this.scrollView = scrollView;
        this.noNetworkHelp = noNetworkHelp;
    }

    @NonNull
    public static NoNetworkBinding bind(@NonNull View rootView) {
        // id holds the looked-up view so a missing one can be named in the exception.
        int id;
        missingId: {
            // The root cast runs before any lookup, so a root of another class throws
            // ClassCastException. root and scrollView hold this same object.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            id = R.id.no_network_help;
            TextView noNetworkHelp = rootView.findViewById(id);
            if (noNetworkHelp == null) {
                break missingId;
            }

            return new NoNetworkBinding((NestedScrollView) rootView, scrollView, noNetworkHelp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
