/*
 * Holds Simple XML value transforms. LongTransform trims the text and reads it with Long.decode,
 * so " 0x1F " reads as 31 and "010" as 8; it always writes decimal.
 */
package com.galsario.remote.xpad.profile.simplexml;

import org.simpleframework.xml.transform.Transform;

/**
 * Value transforms registered with the profile Persister.
 */
public class Transforms {
    public static class LongTransform implements Transform<Long> {
        @Override
        public Long read(String value) throws Exception {
            return Long.decode(value.trim());
        }

        @Override
        public String write(Long value) throws Exception {
            return value.toString();
        }
    }
}
