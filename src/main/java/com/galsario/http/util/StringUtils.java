/*
 * Returns true for null or zero-length character sequences; whitespace-only text counts as
 * non-empty.
 */
package com.galsario.http.util;

public class StringUtils {
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
