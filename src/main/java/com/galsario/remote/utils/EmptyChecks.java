/*
 * True for null or zero-length character sequences.
 */
package com.galsario.remote.utils;

public class EmptyChecks {
    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
