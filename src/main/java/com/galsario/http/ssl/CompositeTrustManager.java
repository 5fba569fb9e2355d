/*
 * Checks TLS certificate chains against a primary X509 trust manager and, for server chains only,
 * retries with a fallback manager when the primary rejects. The constructor takes the first
 * X509TrustManager from each factory, so both factories must already be initialised. An optional
 * listener sees every server chain before any check runs. Client checks and the accepted issuer
 * list use only the primary.
 */
package com.galsario.http.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class CompositeTrustManager decorate X509TrustManager with two implementations :
 * <ol><li> Primary TrustManager from the first TrustManagerFactory
 * <li> Fallback TrustManager from the second TrustManagerFactory
 * </ol>
 */
public class CompositeTrustManager
        implements X509TrustManager {
    /**
     * Receives the server certificate chain before it is verified.
     */
    public interface CertListener {
        /**
         * Called with the raw chain before verification, including chains that are later rejected.
         */
        void onServerCertificate(X509Certificate[] chain, String authType);
    }

    private static final Logger log = LoggerFactory.getLogger("ST-HTTP");
    private X509TrustManager primaryTrustManager;
    private X509TrustManager fallbackTrustManager;
    private CertListener listener;


    public void setListener(CertListener listener) {
        this.listener = listener;
    }

    public CompositeTrustManager(final TrustManagerFactory primaryTrustManagerFactory,
                                 final TrustManagerFactory fallbackTrustManagerFactory) {

        // The first X509TrustManager in the array wins and any later ones are ignored.
        for (TrustManager tm : primaryTrustManagerFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                primaryTrustManager = (X509TrustManager) tm;
                break;
            }
        }

        for (TrustManager tm : fallbackTrustManagerFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                fallbackTrustManager = (X509TrustManager) tm;
                break;
            }
        }

        // Only takes effect when JVM assertions are enabled.
        assert (primaryTrustManager != null);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        primaryTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Notify event for debug usage
        CertListener listener = this.listener;
        if (listener != null) {
            listener.onServerCertificate(chain, authType);
        }

        try {
            primaryTrustManager.checkServerTrusted(chain, authType);
            // Acceptance by the primary ends the check; the fallback is never consulted.
            return;
        } catch (CertificateException e) {
            // ignored, try the fallback trust manager
        }

        try {
            fallbackTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            log.error("TrustManager throws CertificateException\n", e);
            // Only the fallback's exception reaches the caller; the primary's rejection is
            // discarded.
            throw e;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Issuers known only to the fallback are not reported.
        return primaryTrustManager.getAcceptedIssuers();
    }

}
