/*
 * Resolves an app link for a stored Uri by trying a subclass-supplied list of link builders in
 * order, and checks whether an intent action is one of four accepted view-style actions. Call
 * setUri before resolveSource.
 */
package com.galsario.remote.flavor;

import android.net.Uri;
import android.text.TextUtils;

import com.galsario.remote.applink.AppLinkBuilder;
import com.galsario.remote.applink.AppLinkInfo;

import java.util.List;

public abstract class AbstractFlavorPolicy {
    private Uri uri;
    /**
     * Filled by subclasses in this package; while it is null, resolveSource returns null.
     */
    List<AppLinkBuilder> sources;

    private static final String[] viewActions = new String[]{
            "android.intent.action.VIEW",
            "android.intent.action.MAIN",
            "android.intent.action.RUN",
            "org.chromium.arc.intent.action.VIEW"
    };
    private static String arcViewAction = "org.chromium.arc.intent.action.VIEW";

    public final AbstractFlavorPolicy setUri(final Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Hands the stored uri to each builder in list order and returns the first built link whose
     * isSchemeTargeted is true, or null when none matches.
     */
    public final synchronized AppLinkInfo resolveSource() {
        if (sources != null) {
            for (AppLinkBuilder builder : sources) {
                AppLinkInfo resolved = builder.setUri(uri).build();
                if (resolved.isSchemeTargeted()) {
                    return resolved;
                }
            }
        }

        return null;
    }

    public static boolean isViewAction(String action) {
        if (TextUtils.isEmpty(action)) return false;

        for (String supported : viewActions) {
            if (supported.equals(action)) return true;
        }
        return false;
    }
}
