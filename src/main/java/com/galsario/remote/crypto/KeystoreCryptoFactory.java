/*
 * Supplies AES-GCM Crypto objects built on one key that is created once and cached in the factory.
 * createCrypto first loads or generates the key in the Android keystore. If that throws, it falls
 * back to a PKCS12 file in the no-backup directory, and if that also fails it returns null. Every
 * Crypto it returns shares the cached key, while each encrypt call builds its own cipher with a
 * fresh IV.
 */
package com.galsario.remote.crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keystore-backed Crypto for the databases: AES/GCM with a key kept in the AndroidKeyStore, or,
 * where that provider is missing (JVM), in a PKCS12 key store in the app's no-backup files.
 * Cipher texts are Base64 of the 12-byte IV followed by the GCM output.
 */
public class KeystoreCryptoFactory extends CryptoFactory {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    private static final String ALIAS = "db_crypto_key";
    private static final String FILE_NAME = "db_crypto.p12";
    private static final char[] FILE_PASSWORD = "password".toCharArray();

    /**
     * Set after the first successful load and guarded by createCrypto's synchronized. It stays
     * null after a failure, so the next call tries again.
     */
    private SecretKey key;

    @Override
    public synchronized Crypto createCrypto(Context context) {
        if (key == null) {
            try {
                key = loadAndroidKey();
            } catch (Exception e) {
                logger.warn("AndroidKeyStore unavailable, using file key store: {}", e.toString());
                try {
                    key = loadFileKey(new File(context.getApplicationContext().getNoBackupFilesDir(), FILE_NAME));
                } catch (Exception e2) {
                    logger.error("create db key error:\n", e2);
                    // Callers get null here, not an exception, and must check for it before use.
                    return null;
                }
            }
        }
        return new AesGcmCrypto(key);
    }

    private static SecretKey loadAndroidKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore is opened with no stream; its keys live in the platform, not in a
        // file.
        keyStore.load(null);
        // A key is generated only when the alias is absent. Later calls return the same key, so
        // earlier cipher texts stay decryptable.
        if (!keyStore.containsAlias(ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        }
        return (SecretKey) keyStore.getKey(ALIAS, null);
    }

    private static SecretKey loadFileKey(File file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, FILE_PASSWORD);
            }
            SecretKey stored = (SecretKey) keyStore.getKey(ALIAS, FILE_PASSWORD);
            // A store file without the alias falls through: a new key is created and the file is
            // overwritten.
            if (stored != null) {
                return stored;
            }
        } else {
            // An empty store still has to be initialised with load before setEntry may be called.
            keyStore.load(null, FILE_PASSWORD);
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey created = generator.generateKey();
        keyStore.setEntry(ALIAS, new KeyStore.SecretKeyEntry(created), new KeyStore.PasswordProtection(FILE_PASSWORD));
        // The new key is saved before being returned, so the next start reads it back instead of
        // making another one.
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, FILE_PASSWORD);
        }
        return created;
    }

    private static final class AesGcmCrypto implements Crypto {
        private static final int IV_LENGTH = 12;
        private final SecretKey key;

        AesGcmCrypto(SecretKey key) {
            this.key = key;
        }

        @Override
        public String encrypt(String plain) throws BadPaddingException, IllegalBlockSizeException {
            if (plain == null) {
                return null;
            }
            // Initialised without a parameter spec, so the provider picks a random IV, which getIV
            // reads back.
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, null);
            byte[] iv = cipher.getIV();
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout is the IV, then the cipher text with its tag. For example, 5 UTF-8 bytes give
            // 12 + 5 + 16 = 33 bytes, encoded as Base64 with no line breaks.
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + out.length).put(iv).put(out).array(), Base64.NO_WRAP);
        }

        @Override
        public String decrypt(String encrypted) throws BadPaddingException, IllegalBlockSizeException {
            if (encrypted == null) {
                return null;
            }
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            // At least one byte beyond the IV is required. Even an empty plain text encrypts to a
            // 16-byte tag, so a value this short cannot be valid.
            if (data.length <= IV_LENGTH) {
                throw new IllegalBlockSizeException("cipher text too short");
            }
            // The first 12 bytes are the IV, and the 128-bit tag length matches what the
            // encrypting cipher appends by default.
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        }

        private Cipher cipher(int mode, GCMParameterSpec spec) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                if (spec == null) {
                    cipher.init(mode, key);
                } else {
                    cipher.init(mode, key, spec);
                }
                return cipher;
            } catch (GeneralSecurityException e) {
                // Cipher setup failures are rethrown unchecked, so encrypt and decrypt declare
                // only the padding and block-size exceptions.
                throw new IllegalStateException(e);
            }
        }
    }
}
