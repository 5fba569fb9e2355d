/*
 * Binds a view tree whose root must be a NestedScrollView and which must contain a Button under
 * R.id.learn_more and a TextView under R.id.no_subscription. bind casts the root and finds both
 * views in that order. It then either builds the binding or throws with the resource name of the
 * first view it could not find.
 */
package com.galsario.remote.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.enterprise.R;

public final class NoSubscriptionBinding {
    @NonNull
    public final NestedScrollView root;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final Button learnMore;

    @NonNull
    public final TextView noSubscription;

    private NoSubscriptionBinding(@NonNull NestedScrollView root, @NonNull NestedScrollView scrollView,
            @NonNull Button learnMore, @NonNull TextView noSubscription) {
        this.root = root;
        this.scrollView = scrollView;
        this.learnMore = learnMore;
        this.noSubscription = noSubscription;
    }

    @NonNull
    public static NoSubscriptionBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be named in the exception.
        int id;
        missingId: {
            // Casting first means a root of another class fails with ClassCastException before any
            // lookup runs. root and scrollView end up as one object.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            // If both views are absent, only learn_more is named, because the first miss breaks
            // out of the block.
            id = R.id.learn_more;
            Button learnMore = rootView.findViewById(id);
            if (learnMore == null) {
                break missingId;
            }

            id = R.id.no_subscription;
            TextView noSubscription = rootView.findViewById(id);
            if (noSubscription == null) {
                break missingId;
            }

            return new NoSubscriptionBinding((NestedScrollView) rootView, scrollView, learnMore,
                    noSubscription);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
