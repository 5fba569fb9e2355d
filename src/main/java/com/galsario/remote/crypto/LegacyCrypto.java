/*
 * AES Crypto whose key is derived from the package name and the device's ANDROID_ID, held in a
 * lazily created singleton. Cipher texts carry no IV, so the same plain text always gives the same
 * Base64 string on one device. tryDecrypt lets callers read a value that may hold either cipher
 * text or plain text.
 */
package com.galsario.remote.crypto;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plain AES of older versions: the key is the SHA-256 of the package name followed by ANDROID_ID.
 */
public class LegacyCrypto implements Crypto {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * Created on first getInstance and shared for the life of the process.
     */
    private static LegacyCrypto instance;

    private final SecretKeySpec key;

    private LegacyCrypto(Context context) {
        // A different ANDROID_ID yields a different key, so values written on one device do not
        // decrypt on another.
        String seed = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // SHA-256 gives 32 bytes, which makes an AES-256 key.
        this.key = new SecretKeySpec(Digest.sha256(seed.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    public static synchronized LegacyCrypto getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context only, so the singleton holds no activity.
            instance = new LegacyCrypto(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public String encrypt(String plain) throws BadPaddingException, IllegalBlockSizeException {
        if (plain == null) {
            return null;
        }
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    @Override
    public String decrypt(String encrypted) throws BadPaddingException, IllegalBlockSizeException {
        if (encrypted == null) {
            return null;
        }
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * Decrypts, or returns the value as it is when it is not a legacy cipher text.
     */
    public String tryDecrypt(String value) {
        try {
            return decrypt(value);
        } catch (Exception e) {
            // Any failure, including bad Base64 or bad padding, returns the input unchanged
            // instead of throwing.
            return value;
        }
    }

    private Cipher cipher(int mode) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
