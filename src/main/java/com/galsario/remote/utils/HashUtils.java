/*
 * Turns a string into the lowercase hex text of the SHA-256 digest of its UTF-8 bytes, always 64
 * characters long when hashing succeeds.
 */
package com.galsario.remote.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * One-way hash of a value that must not be sent in the clear (for example a MAC address), as hex.
 */
public class HashUtils {
    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes exactly two hex digits, so a byte of 10 becomes "0a" and the
                // digits line up.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null value also ends here, through the NullPointerException thrown by getBytes.
            return "";
        }
    }
}
