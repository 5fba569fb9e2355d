/*
 * Converts between integers and byte arrays, hex strings and UTF-8 text. The short and int
 * converters, apart from bytesToIntBigEndian, read the shared static bigEndian flag on each call,
 * so one setting governs the byte order for all callers. Readers consume 2 or 4 bytes starting at
 * offset, and these must lie inside the array.
 */
package com.galsario.remote.utils;

import java.nio.charset.Charset;

public class ByteUtils {
    /**
     * A mutable, unsynchronised global switch; false, the default, means the least significant
     * byte comes first.
     */
    public static boolean bigEndian = false;

    private static final Charset utf8 = Charset.forName("UTF-8");

    /*
     * Bytes to integers, shorts, and longs
     */

    public static long longIdentity(long n) {
        // The all-ones mask keeps every bit, so the result is n itself.
        final long mask = (long) 0xFFFFFFFFFFFFFFFFL;
        return n & mask;
    }

    public static byte[] intToBytes(int n) {
        byte[] buf = new byte[4];

        for (int i = 0; i < 4; i++) {
            if (bigEndian) {
                // For 0x11223344, big-endian gives {0x11, 0x22, 0x33, 0x44} and little-endian
                // gives {0x44, 0x33, 0x22, 0x11}.
                buf[i] = (byte) (n >>> (8 * (4 - (i + 1))));
            } else {
                buf[i] = (byte) (n >>> (8 * i));
            }
        }

        return buf;
    }

    public static byte[] shortToBytes(short n) {
        byte[] buf = new byte[2];

        for (int i = 0; i < 2; i++) {
            if (bigEndian) {
                buf[i] = (byte) (n >>> (8 * (2 - (i + 1))));
            } else {
                buf[i] = (byte) (n >>> (8 * i));
            }
        }

        return buf;
    }

    public static short bytesToShort(byte[] buf, int offset) {
        short n = 0;

        for (int i = offset; i < offset + 2; i++) {
            if (bigEndian) {
                // The compound assignment narrows back to short. {0x12, 0x34} reads as 0x1234 here
                // and as 0x3412 little-endian.
                n <<= 8;
                n |= buf[i] & 0xFF;
            } else {
                n |= (buf[i] & 0xFF) << (8 * (i - offset));
            }
        }

        return n;
    }

    public static int bytesToInt(byte[] buf, int offset) {
        int n = 0;

        for (int i = offset; i < offset + 4; i++) {
            if (bigEndian) {
                n <<= 8;
                n |= buf[i] & 0xFF;
            } else {
                // Masking with 0xFF stops sign extension, and adding the shifted bytes equals
                // OR-ing them because they never overlap.
                n += (buf[i] & 0xFF) << (8 * (i - offset));
            }
        }

        return n;
    }

    public static int bytesToIntBigEndian(byte[] buf, int offset) {
        int n = 0;

        for (int i = offset; i < offset + 4; i++) {
            n <<= 8;
            n |= buf[i] & 0xFF;
        }

        return n;
    }

    /*
     * Hex to and from bytes
     */

    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last character, and a non-hex pair throws NumberFormatException.
        int nbytes = hex.length() / 2;
        byte[] bytes = new byte[nbytes];

        for (int i = 0; i < nbytes; i++) {
            int s = i * 2;
            // Parsing yields 0 to 255 and byteValue wraps it, so "FF" becomes -1.
            bytes[i] = Integer.valueOf(hex.substring(s, s + 2), 16).byteValue();
        }

        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        if (null == bytes) return "";

        StringBuffer buff = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(buff, bytes[i]);
        }
        return buff.toString();
    }

    private static void appendHexByte(StringBuffer buff, byte b) {
        final String htab = "0123456789ABCDEF";
        // >> binds tighter than &, so this is the high nibble with sign extension masked off;
        // (byte) 0xAB appends 'A' and then 'B'.
        int c = ((int) b) >> 4 & 0xf;
        buff.append(htab.charAt(c));
        c = ((int) b) & 0xf;
        buff.append(htab.charAt(c));
    }

    /*
     * Bytes to and from UTF8
     */

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, utf8);
    }

    public static String bytesToCString(byte[] bytes) {
        if (bytes != null) {
            int i = 0;

            for (i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    break;
                }
            }

            // The text ends at the first zero byte, or at the end of the array when there is none.
            return new String(bytes, 0, i, utf8);
        } else {
            return new String(bytes, utf8);
        }
    }

}
