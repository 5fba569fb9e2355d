/*
 * Fluent contract for producing an AppLinkInfo: set an optional source URI and the handling host,
 * then call build.
 */
package com.galsario.remote.applink;

import android.net.Uri;

public interface AppLinkBuilder {
    /**
     * Source URI used to build AppLink
     *
     * @param uri Source URI
     * @return builder itself
     */
    AppLinkBuilder setUri(Uri uri);

    /**
     * Host which can handle this URI
     *
     * @param host host name
     * @return builder itself
     */
    AppLinkBuilder setHost(String host);

    /**
     * Get generated AppLink
     *
     * @return AppLink object
     */
    AppLinkInfo build();
}
