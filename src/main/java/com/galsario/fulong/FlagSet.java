/*
 * Holds a set of flags as a BitSet addressed with 1-based indices, and converts it to and from hex
 * strings and numbers. Every method that touches the bits is synchronized on the instance, and
 * copyOf builds a separate set by going through the hex form.
 */
package com.galsario.fulong;

import com.galsario.fulong.util.HexBitSet;

import java.io.Serializable;
import java.util.BitSet;

public final class FlagSet implements Serializable {
    private final BitSet bits = new BitSet();

    public synchronized FlagSet setFromString(String flags) {
        // Clearing before the OR makes this a full replacement rather than a merge with the old
        // bits.
        bits.clear();
        bits.or(HexBitSet.fromHexString(flags));
        return this;
    }

    public synchronized FlagSet setFromLong(int index, long flags) {
        bits.clear();
        bits.or(HexBitSet.fromHexString(Long.toHexString(flags)));
        return this;
    }

    public synchronized FlagSet setBit(int bitIndex) {
        if (bitIndex < 1)
            throw new IllegalArgumentException("illegal index: "
                    + bitIndex);
        // Index 1 is stored at BitSet position 0, so setBit(3) sets position 2.
        bits.set(bitIndex - 1);
        return this;
    }

    public synchronized boolean getBit(int bitIndex) {
        if (bitIndex < 1)
            throw new IllegalArgumentException("illegal index: "
                    + bitIndex);
        return bits.get(bitIndex - 1);
    }

    public synchronized long toLong() {
        long[] longs = bits.toLongArray();
        if (longs.length > 0) {
            return longs[0];
        }
        return 0;
    }

    public synchronized int toInt() {
        // Keeps the low 31 bits so the result is never negative: a long of 0x1_8000_0001 becomes
        // 1.
        return (int) (toLong() & 0x7FFF_FFFF);
    }

    public synchronized String toHexString() {
        return HexBitSet.toHexString(bits);
    }

    public static FlagSet copyOf(FlagSet source) {
        return source != null ? new FlagSet().setFromString(source.toHexString()) : new FlagSet();
    }
}
