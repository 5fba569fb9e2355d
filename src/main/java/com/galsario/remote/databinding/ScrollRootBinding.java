/*
 * Wraps a view whose root must be a NestedScrollView and exposes it twice, as root and scrollView,
 * with no child lookups.
 */
package com.galsario.remote.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

public final class ScrollRootBinding {
    @NonNull
    public final NestedScrollView root;

    @NonNull
    public final NestedScrollView scrollView;

    private ScrollRootBinding(@NonNull NestedScrollView root, @NonNull NestedScrollView scrollView) {
        this.root = root;
        this.scrollView = scrollView;
    }

    @NonNull
    public static ScrollRootBinding bind(@NonNull View rootView) {
        // An explicit check is needed because nothing here dereferences rootView: casting null
        // would succeed and build a binding of nulls.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        NestedScrollView scrollView = (NestedScrollView) rootView;

        return new ScrollRootBinding((NestedScrollView) rootView, scrollView);
    }
}
