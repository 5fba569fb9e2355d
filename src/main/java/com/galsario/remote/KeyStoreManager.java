/*
 * Keeps a Java KeyStore in a file under the app's private files directory and adds trusted
 * certificates to it. load must run first. It reads the file, or creates an empty store when there
 * is none, and sets the in-memory store that getKeyStore returns. addTrustCertificate changes only
 * that in-memory copy, and save writes the whole store back to the same path. Checked failures are
 * logged rather than thrown, apart from the IllegalStateException for a store that was never
 * created.
 */
package com.galsario.remote;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreManager {
    private static final Logger log;

    static {
        log = LoggerFactory.getLogger("ST-Remote");
    }

    private KeyStore keyStore;
    private final String keyStorePath;

    public KeyStoreManager(Context context) {
        // Built from the application context's files directory plus "galsario1.keystore", so the
        // path does not depend on which Context was passed in.
        this.keyStorePath = new StringBuilder()
                .append(context.getApplicationContext().getFilesDir())
                .append(File.separator)
                .append("galsario1.keystore")
                .toString();
    }

    public void load() {
        boolean keyStoreFileExists;
        FileInputStream fis = null;
        File keyStoreFile = new File(this.keyStorePath);
        try {
            // If this throws, keyStore keeps its earlier value, which is null on a first call.
            this.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (!keyStoreFile.exists()) {
                keyStoreFileExists = false;
            } else {
                keyStoreFileExists = true;
            }
            if (keyStoreFileExists) {
                fis = new FileInputStream(this.keyStorePath);
                // Reads with the same password that save writes with; KeyStore.load reports a
                // password mismatch as an IOException, which lands in the branch below.
                this.keyStore.load(fis, "password".toCharArray());
            } else {
                // Loading a null stream initialises an empty store; a KeyStore must be loaded
                // before entries can be set or it can be stored.
                this.keyStore.load(null, null);
            }
        } catch (KeyStoreException e1) {
            log.warn("keystore load exception:\n",e1);
        } catch (NoSuchAlgorithmException e2) {
            log.warn("keystore load exception:\n",e2);
        } catch (CertificateException e3) {
            log.warn("keystore load exception:\n",e3);
        } catch (IOException e4) {
            log.warn("keystore load exception:\n",e4);
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e5) {
                    log.warn("fis close exception:\n",e5);
                }
            }
        }
    }

    public void save() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(this.keyStorePath);
            this.keyStore.store(fos, "password".toCharArray());
        } catch (KeyStoreException e1) {
            log.warn("keystore store exception:\n",e1);
        } catch (CertificateException e2) {
            log.warn("keystore store exception:\n",e2);
        } catch (NoSuchAlgorithmException e3) {
            log.warn("keystore store exception:\n",e3);
        } catch (IOException e4) {
            log.warn("keystore store exception:\n",e4);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e5) {
                    log.warn("fos close exception:\n",e5);
                }
            }
        }
    }

    public KeyStore getKeyStore() {
        return this.keyStore;
    }

    /**
     * Adds or replaces the trusted entry under alias in memory only; call save to persist it. A
     * store whose load failed after creation rejects the entry with a KeyStoreException, which is
     * only logged.
     */
    public void addTrustCertificate(String alias, X509Certificate certificate) {
        log.info("KeyStore addTrustCertificate alias:{}", alias);

        if (null != this.keyStore) {
            try {
                this.keyStore.setCertificateEntry(alias, certificate);
                log.info("KeyStore added, size:{}", Integer.valueOf(this.keyStore.size()));
            } catch (KeyStoreException ke) {
                log.error("setCertificateEntry failed\n",ke);
            }
        }
        else {
            throw new IllegalStateException("KeyStore is null");
        }
    }
}
