/*
 * Encrypts text with AES. A key string is turned into a fixed-length key, and that key initializes
 * a pair of Cipher instances once, at construction. encrypt then runs each input through the
 * encrypt cipher and returns Base64 text through CipherUtil. KeyDerivation produces the key,
 * CipherFactory builds the ciphers from it, and AesEncryptor keeps them for its whole lifetime.
 * Failures never propagate: construction logs the error and keeps null ciphers, and encrypt
 * returns null.
 */
package com.galsario.fulong.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesEncryptor {
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    /**
     * keyIdx is handed to CipherFactory as the key size in bits, so 128 gives a 16-byte key and
     * 256 gives a 32-byte key.
     */
    public AesEncryptor(String key, int keyIdx) {
        CipherFactory cipherFactory = new CipherFactory(key, keyIdx);


        Cipher encryptCipher = null;
        Cipher decryptCipher = null;
        try {
            encryptCipher = cipherFactory.createEncryptCipher();
            decryptCipher = cipherFactory.createDecryptCipher();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            logger.warn("Failed to create AESCBC ciphers\n", e);
        }
        // After a GeneralSecurityException, both fields are null if the first call failed, or only
        // decryptCipher is null if the second call failed; encrypt then hits an exception inside
        // CipherUtil, logs it and returns null.
        this.encryptCipher = encryptCipher;
        this.decryptCipher = decryptCipher;

    }


    /**
     * The same Cipher is reused on every call; doFinal returns it to its initialized state, so
     * each call yields a complete, independent ciphertext. Any failure, including a null cipher or
     * null input, is caught and gives null.
     */
    public String encrypt(String origin) {
        try {
            return CipherUtil.encryptText(encryptCipher, origin);
        } catch (BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            logger.warn("Failed to encrypt\n", e);
        } catch (Exception e) {
            logger.warn("Failed to encrypt\n", e);
        }
        return null;
    }


    public static class KeyDerivation {
        private final String key;
        private final int keySize;

        public KeyDerivation(String key, int keySize) {
            this.key = key;
            this.keySize = keySize;
        }

        public SecretKey deriveKey() {
            // The key is keySize / 8 bytes long, and integer division rounds down a size that is
            // not a multiple of 8, so 130 gives 16 bytes.
            byte[] keyBytes = new byte[keySize / 8];
            SecretKey secretKey = null;
            Arrays.fill(keyBytes, (byte) 0x0);
            byte[] passwordBytes = null;
            try {
                passwordBytes = key.getBytes("UTF-8");
                // The UTF-8 password is copied only up to the key length: with keySize 128,
                // "secret" fills the first 6 of 16 bytes and the rest keep their zero fill, while
                // a 20-byte password is cut to its first 16 bytes.
                int length = passwordBytes.length < keyBytes.length ? passwordBytes.length
                        : keyBytes.length;
                System.arraycopy(passwordBytes, 0, keyBytes, 0, length);
                secretKey = new SecretKeySpec(keyBytes, "");
            } catch (UnsupportedEncodingException e) {
                logger.error("Exception\n", e);
            }
            return secretKey;
        }
    }

    public static class CipherFactory {
        private SecretKey secretKey;


        public CipherFactory(String key, int keySize) {
            this.secretKey = new KeyDerivation(key, keySize).deriveKey();
        }

        public Cipher createEncryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            // Throws NoSuchAlgorithmException or NoSuchPaddingException when no installed provider
            // offers this transformation; each call creates a fresh Cipher, so the encrypt and
            // decrypt instances never share state.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
            return cipher;
        }

        public Cipher createDecryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, this.secretKey);
            return cipher;
        }
    }

}
