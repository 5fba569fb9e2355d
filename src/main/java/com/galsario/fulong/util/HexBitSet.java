/*
 * Converts between a BitSet and a hexadecimal string in which the most significant digit comes
 * first. Encoding walks the BitSet's 64-bit words and pads each one to 16 hex digits. Decoding
 * reads the string from its last character and writes each digit into four bits, starting at bit
 * 0.
 */
package com.galsario.fulong.util;

import java.util.BitSet;

public class HexBitSet {

    /**
     * toLongArray puts bits 0-63 in word 0. Each word is inserted at the front, so the highest
     * word ends up leftmost. For example, bits 0 and 4 set give word 0x11, which is written as
     * "0000000000000011". An empty BitSet yields "". The output length is always a multiple of 16.
     */
    public static String toHexString(BitSet bits) {
        long[] longWords = bits.toLongArray();
        StringBuilder sb = new StringBuilder();
        for (long word : longWords) {
            sb.insert(0, String.format("%16s", Long.toHexString(word)).replaceAll(" ", "0"));
        }
        return sb.toString();
    }

    /**
     * The last character is nibble 0, which covers bits 0-3. For example, "1f" sets bits 0-3 from
     * 'f' and bit 4 from '1'. A digit 0 only clears bits, which does not grow the BitSet. A null
     * string throws NullPointerException, and any non-hex character throws
     * IllegalArgumentException.
     */
    public static BitSet fromHexString(String hexString) {
        BitSet bitSet = new BitSet();
        int length = hexString.length();
        for (int i = 0; i < length; i++) {
            char c = hexString.charAt(length - i - 1);
            setHexDigit(c, i, bitSet);
        }
        return bitSet;
    }

    /**
     * Both cases of a-f are accepted. The four flags passed on are the digit's bits with weights
     * 1, 2, 4 and 8, so '6' sets weights 2 and 4.
     */
    public static void setHexDigit(char c, int index, BitSet bitSet) {
        switch (c) {
        case '0': {
            setNibble(bitSet, index, false, false, false, false);
            break;
        }
        case '1': {
            setNibble(bitSet, index, true, false, false, false);
            break;
        }
        case '2': {
            setNibble(bitSet, index, false, true, false, false);
            break;
        }
        case '3': {
            setNibble(bitSet, index, true, true, false, false);
            break;
        }
        case '4': {
            setNibble(bitSet, index, false, false, true, false);
            break;
        }
        case '5': {
            setNibble(bitSet, index, true, false, true, false);
            break;
        }
        case '6': {
            setNibble(bitSet, index, false, true, true, false);
            break;
        }
        case '7': {
            setNibble(bitSet, index, true, true, true, false);
            break;
        }
        case '8': {
            setNibble(bitSet, index, false, false, false, true);
            break;
        }
        case '9': {
            setNibble(bitSet, index, true, false, false, true);
            break;
        }
        case 'a':
        case 'A': {
            setNibble(bitSet, index, false, true, false, true);
            break;
        }
        case 'b':
        case 'B': {
            setNibble(bitSet, index, true, true, false, true);
            break;
        }
        case 'c':
        case 'C': {
            setNibble(bitSet, index, false, false, true, true);
            break;
        }
        case 'd':
        case 'D': {
            setNibble(bitSet, index, true, false, true, true);
            break;
        }
        case 'e':
        case 'E': {
            setNibble(bitSet, index, false, true, true, true);
            break;
        }
        case 'f':
        case 'F': {
            setNibble(bitSet, index, true, true, true, true);
            break;
        }
        default: {
            throw new IllegalArgumentException("illegal argument: " + c);
        }
        }
    }

    /**
     * Writes bits index*4 to index*4+3, so nibble 2 covers bits 8-11. Each bit is set or cleared
     * explicitly, so earlier contents at those positions are overwritten.
     */
    public static void setNibble(BitSet bitset, int index, boolean one, boolean two, boolean four, boolean eight) {
        final int l = index * 4;
        bitset.set(l, one);
        bitset.set(l + 1, two);
        bitset.set(l + 2, four);
        bitset.set(l + 3, eight);
    }

}
