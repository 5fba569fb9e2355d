/*
 * Static helpers that hash a whole byte array with MD5, SHA-1 or SHA-256 through MessageDigest.
 * md5Hex renders the MD5 result as hex text.
 */
package com.galsario.remote.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of byte arrays.
 */
public final class Digest {
    private Digest() {
    }

    public static byte[] md5(byte[] data) {
        return digest("MD5", data);
    }

    public static String md5Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(data)) {
            // b & 0xff turns the signed byte into 0..255 before formatting, so -1 gives ff rather
            // than a sign-extended value. %02x pads 10 to 0a, so the 16 MD5 bytes always give 32
            // lowercase characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] sha1(byte[] data) {
        return digest("SHA-1", data);
    }

    public static byte[] sha256(byte[] data) {
        return digest("SHA-256", data);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
