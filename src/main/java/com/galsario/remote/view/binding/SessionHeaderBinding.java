/*
 * Inflates or wraps the session header layout and exposes its root and five required children,
 * such as name, reboot and switch-user, as fields. inflate creates the view from the session
 * header layout and passes it to bind. bind looks up each child in a fixed order and throws on the
 * first one that is missing.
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

public final class SessionHeaderBinding {
    @NonNull
    private final LinearLayout layout;

    /**
     * Refers to the same view as the private layout field; both are the root view cast to
     * LinearLayout.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView reboot;

    @NonNull
    public final TextView reconnectAdmin;

    @NonNull
    public final TextView switchUser;

    @NonNull
    public final View sosOptionLine;

    private SessionHeaderBinding(@NonNull LinearLayout layout, @NonNull LinearLayout root,
            @NonNull TextView name, @NonNull TextView reboot, @NonNull TextView reconnectAdmin,
            @NonNull TextView switchUser, @NonNull View sosOptionLine) {
        this.layout = layout;
        this.root = root;
        this.name = name;
        this.reboot = reboot;
        this.reconnectAdmin = reconnectAdmin;
        this.switchUser = switchUser;
        this.sosOptionLine = sosOptionLine;
    }

    @NonNull
    public LinearLayout getLayout() {
        return layout;
    }

    @NonNull
    public static SessionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SessionHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the parent only supplies layout parameters; addView
        // attaches the view afterwards only when attachToParent is true.
        View root = inflater.inflate(R.layout.session_toolbar_session_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SessionHeaderBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a break it still holds the id that came back null.
        int id;
        missingId: {
            // The cast happens before any lookup, so a root that is not a LinearLayout fails with
            // ClassCastException rather than the missing-view error.
            LinearLayout root = (LinearLayout) rootView;

            id = R.id.session_name;
            TextView name = (TextView) rootView.findViewById(id);
            if (name == null) {
                break missingId;
            }

            id = R.id.session_reboot;
            TextView reboot = (TextView) rootView.findViewById(id);
            if (reboot == null) {
                break missingId;
            }

            id = R.id.session_reconnect_admin;
            TextView reconnectAdmin = (TextView) rootView.findViewById(id);
            if (reconnectAdmin == null) {
                break missingId;
            }

            id = R.id.session_switch_user;
            TextView switchUser = (TextView) rootView.findViewById(id);
            if (switchUser == null) {
                break missingId;
            }

            id = R.id.sos_session_option_line;
            View sosOptionLine = rootView.findViewById(id);
            if (sosOptionLine == null) {
                break missingId;
            }

            // Reached only when all five lookups found a view.
            return new SessionHeaderBinding((LinearLayout) rootView, root, name, reboot,
                    reconnectAdmin, switchUser, sosOptionLine);
        }
        // The message joins a fixed prefix with the resource name of the missing id, for example
        // the name of session_reboot when that child is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
