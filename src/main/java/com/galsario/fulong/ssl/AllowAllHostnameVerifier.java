/*
 * A HostnameVerifier that accepts every hostname without looking at the session.
 */
package com.galsario.fulong.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier
implements HostnameVerifier {
    /**
     * @return true always.
     */
    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        return true;
    }
}
