/*
 * Builds a TLS SSLSocketFactory whose trust decisions go through a DelegatingTrustManager. The
 * primary is initialised from the Android CA store when the platform has one. The fallback comes
 * from a KeyStore shared by the class, which starts empty and can be replaced with setKeyStore.
 * All setup runs in the private constructor behind create(); a failing step is logged and leaves
 * getSocketFactory returning null. setCallback may be called after construction because it
 * forwards the callback to the trust manager that already exists.
 */
package com.galsario.fulong.ssl;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslFactoryBuilder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    private SSLContext sslContext;
    private SSLSocketFactory socketFactory;
    private DelegatingTrustManager trustManager;
    private DelegatingTrustManager.ServerCertCallback callback;
    /**
     * One key store for all builders. initSsl reads it once at construction, so setKeyStore only
     * affects builders created afterwards.
     */
    private static KeyStore keyStore;

    static {
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            logger.error("Init keyStore failed\n", e);
        }
    }

    public static void setKeyStore(final KeyStore keyStore) {
        SslFactoryBuilder.keyStore = keyStore;
    }

    private SslFactoryBuilder() {
        initSsl();
    }

    private void initSsl() {
        try {
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore store = null;
            try {
                store = KeyStore.getInstance("AndroidCAStore");
                store.load(null, null);
            }
            catch (KeyStoreException e) {
                // No Android CA store: a null store makes the factory use the default one
            }
            tmFactory.init(store);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // If the static key store failed to load or was set to null, init(null) makes the
            // fallback use the platform default trust store as well.
            tmf.init(keyStore);
            trustManager = new DelegatingTrustManager(tmFactory,tmf);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Failed get TrustManagerFactory instance\n", e);
            return;
        } catch (KeyStoreException e) {
            logger.error("Failed init TrustManagerFactory\n", e);
            return;
        } catch (IOException | CertificateException e) {
            logger.error("Failed load keystore\n", e);
            return;
        }
        // callback is always null at this point, because setCallback can only run on a finished
        // builder; the real callback arrives later through setCallback.
        trustManager.setCallback(callback);
        try {
            sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered; the null
            // SecureRandom lets the provider use its default.
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            socketFactory = this.sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            logger.error("SSLContext create failed\n", e);
        } catch (KeyManagementException e) {
            logger.error("SSLContext init failed\n", e);
        }
    }

    /**
     * Works whether or not SSL setup succeeded: the callback is stored either way and forwarded
     * only when a trust manager exists.
     */
    public SslFactoryBuilder setCallback(DelegatingTrustManager.ServerCertCallback callback) {
        this.callback = callback;
        if (trustManager != null) {
            trustManager.setCallback(callback);
        }
        return this;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public static SslFactoryBuilder create() {
        return new SslFactoryBuilder();
    }

}
