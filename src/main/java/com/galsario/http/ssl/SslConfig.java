/*
 * Sets up a TLS SSLContext whose single trust manager is a CompositeTrustManager. The primary
 * trusts the platform's AndroidCAStore, or the default trust store when that keystore type is
 * missing. The fallback trusts a static KeyStore shared by all instances. The shared store starts
 * empty and setTrustStore replaces it, affecting only configs built afterwards because create()
 * reads it during construction. Every setup failure is logged, and the affected getters then
 * return null.
 */
package com.galsario.http.ssl;

import static com.galsario.http.OkHttpClientFactory.getLogger;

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
import javax.net.ssl.X509TrustManager;

/**
 * Class SslConfig to provide an SSLSocketFactory and X509TrustManager.
 */
public class SslConfig {

    /**
     * An empty in-memory store of the platform's default type after static init; stays null if
     * that init failed.
     */
    private static KeyStore trustStore;

    static {
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty keystore rather than reading one.
            trustStore.load(null, null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            getLogger().error("Init keyStore failed\n", e);
        }
    }

    public static void setTrustStore(KeyStore keyStore) {
        trustStore = keyStore;
    }

    private SSLContext sslContext;
    private SSLSocketFactory socketFactory;
    private CompositeTrustManager trustManager;
    private CompositeTrustManager.CertListener certListener;

    private SslConfig() {
        init2();
    }

    private void init2() {
        TrustManagerFactory defaultTrustManager;
        try {

            defaultTrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore ksTrust = null;
            try {
                // AndroidCAStore is the Android keystore of system and user-installed CA
                // certificates.
                ksTrust = KeyStore.getInstance("AndroidCAStore");
                ksTrust.load(null, null);
            } catch (KeyStoreException ex) {
                // AndroidCAStore unavailable, init with the default trust store
            }

            // Passing a null keystore makes the factory use the runtime's default trust store.
            defaultTrustManager.init(ksTrust);

            TrustManagerFactory deviceTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null shared store, left by a failed static init, also makes this factory use the
            // default trust store.
            deviceTrustManagerFactory.init(trustStore);

            trustManager = new CompositeTrustManager(defaultTrustManager, deviceTrustManagerFactory);
        } catch (NoSuchAlgorithmException e) {
            getLogger().error("Failed get TrustManagerFactory instance\n", e);
            // Early return leaves trustManager, sslContext and socketFactory null.
            return;
        } catch (KeyStoreException e) {
            getLogger().error("Failed init TrustManagerFactory\n", e);
            return;
        } catch (IOException | CertificateException e) {
            getLogger().error("Failed load keystore\n", e);
            return;
        }

        // During construction certListener is still null, so a listener only arrives later through
        // setCertListener.
        trustManager.setListener(certListener);

        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            getLogger().error("SSLContext create failed\n", e);
        } catch (KeyManagementException e) {
            getLogger().error("SSLContext init failed\n", e);
        }
    }

    public SslConfig setCertListener(CompositeTrustManager.CertListener listener) {
        certListener = listener;
        // When setup failed the listener is only stored, since there is no trust manager to attach
        // it to.
        if (trustManager != null) {
            trustManager.setListener(listener);
        }

        return this;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public static SslConfig create() {
        return new SslConfig();
    }
}
