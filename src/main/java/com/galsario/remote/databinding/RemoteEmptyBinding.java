/*
 * Binds a view tree whose root must be a NestedScrollView and which must contain an ImageView
 * under R.id.remote_empty_img and a TextView under R.id.stb_help_link. bind casts the root and
 * finds the two views in that order. It then returns the binding, or throws with the name of the
 * first ID it could not find.
 */
package com.galsario.remote.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.galsario.remote.enterprise.R;

public final class RemoteEmptyBinding {
    @NonNull
    public final NestedScrollView root;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final ImageView remoteEmptyImg;

    @NonNull
    public final TextView stbHelpLink;

    private RemoteEmptyBinding(@NonNull NestedScrollView root, @NonNull NestedScrollView scrollView,
            @NonNull ImageView remoteEmptyImg, @NonNull TextView stbHelpLink) {
        this.root = root;
        this.scrollView = scrollView;
        this.remoteEmptyImg = remoteEmptyImg;
        this.stbHelpLink = stbHelpLink;
    }

    @NonNull
    public static RemoteEmptyBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be named in the exception.
        int id;
        missingId: {
            // root and scrollView receive this same cast object. A root of another class fails
            // here with ClassCastException, before any lookup runs.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            id = R.id.remote_empty_img;
            ImageView remoteEmptyImg = rootView.findViewById(id);
            if (remoteEmptyImg == null) {
                break missingId;
            }

            id = R.id.stb_help_link;
            // Declared as TextView, so a Button, which extends TextView, under this ID would also
            // bind.
            TextView stbHelpLink = rootView.findViewById(id);
            if (stbHelpLink == null) {
                break missingId;
            }

            return new RemoteEmptyBinding((NestedScrollView) rootView, scrollView, remoteEmptyImg,
                    stbHelpLink);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
