/*
 * Inflates or wraps the session footer layout and exposes its root and three required children as
 * fields. inflate builds the view and hands it to bind, which checks each child in turn and throws
 * an exception naming the first missing one.
 */
package com.galsario.remote.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

public final class SessionFooterBinding {
    @NonNull
    private final LinearLayout layout;

    /**
     * This is the same object as the layout returned by getLayout, since both are the root view
     * cast to LinearLayout.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final View optionLine;

    @NonNull
    public final TextView disconnect;

    @NonNull
    public final TextView minimize;

    private SessionFooterBinding(@NonNull LinearLayout layout, @NonNull LinearLayout root,
            @NonNull View optionLine, @NonNull TextView disconnect, @NonNull TextView minimize) {
        this.layout = layout;
        this.root = root;
        this.optionLine = optionLine;
        this.disconnect = disconnect;
        this.minimize = minimize;
    }

    @NonNull
    public LinearLayout getLayout() {
        return layout;
    }

    @NonNull
    public static SessionFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SessionFooterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout parameters; attaching is done separately by addView
        // when requested.
        View root = inflater.inflate(R.layout.session_toolbar_session_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SessionFooterBinding bind(@NonNull View rootView) {
        // Tracks the id being looked up, so the exception after the labeled block names the first
        // missing child.
        int id;
        missingId: {
            // Casting first means a root that is not a LinearLayout fails with ClassCastException
            // before any child lookup.
            LinearLayout root = (LinearLayout) rootView;

            id = R.id.list_option_line;
            View optionLine = rootView.findViewById(id);
            if (optionLine == null) {
                break missingId;
            }

            id = R.id.session_disconnect;
            TextView disconnect = (TextView) rootView.findViewById(id);
            if (disconnect == null) {
                break missingId;
            }

            id = R.id.session_minimize;
            TextView minimize = (TextView) rootView.findViewById(id);
            if (minimize == null) {
                break missingId;
            }

            return new SessionFooterBinding((LinearLayout) rootView, root, optionLine, disconnect,
                    minimize);
        }
        // The message carries the full resource name of the id that came back null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
