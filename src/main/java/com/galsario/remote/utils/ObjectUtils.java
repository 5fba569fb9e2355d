/*
 * Null-tolerant equality and hashing helpers. They use java.util.Objects from API 19 and reproduce
 * its behaviour by hand on older Android versions. On the older path, deepEqualsCompat delegates
 * to arrayEquals, which dispatches on the array component type to the matching Arrays.equals
 * overload.
 */
package com.galsario.remote.utils;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public final class ObjectUtils {
    /**
     * {@link Objects#equals(Object, Object)}
     */
    public static boolean equalsCompat(Object a, Object b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.equals(a, b);
        } else {
            // Two nulls are equal, and a null a with a non-null b is unequal without calling
            // equals.
            return (a == b) || (a != null && a.equals(b));
        }
    }

    public static boolean equalsIgnoreCaseNullSafe(String a, String b) {
        // Two nulls are equal; a null on only one side is unequal.
        return a == b || (a != null && a.equalsIgnoreCase(b));
    }

    public static boolean deepEqualsCompat(Object a, Object b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.deepEquals(a, b);
        } else {
            if (a == b) {
                return true;
            }
            if (a == null || b == null) {
                return false;
            }
            // Identity and null cases are settled above, so arrayEquals always receives two
            // non-null values.
            return arrayEquals(a, b);
        }
    }

    /**
     * The varargs are wrapped in one array, so any nested arrays are hashed by content. A call
     * with no arguments hashes an empty array and gives 1.
     */
    public static int deepHashCode(Object... objects) {
        return Arrays.deepHashCode(objects);
    }

    /**
     * For two non-arrays, both component types are null and therefore equal, so the chain ends at
     * a.equals(b). Arrays whose component types differ, such as int[] against long[], are unequal
     * at once.
     */
    private static boolean arrayEquals(Object a, Object b) {
        Class<?> typeA = a.getClass().getComponentType();
        Class<?> typeB = b.getClass().getComponentType();
        if (typeA != typeB) {
            return false;
        }
        if (a instanceof Object[]) {
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        }
        /* Must determine component type */
        if (typeA == Byte.TYPE) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (typeA == Short.TYPE) {
            return Arrays.equals((short[]) a, (short[]) b);
        }
        if (typeA == Integer.TYPE) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        if (typeA == Long.TYPE) {
            return Arrays.equals((long[]) a, (long[]) b);
        }
        if (typeA == Character.TYPE) {
            return Arrays.equals((char[]) a, (char[]) b);
        }
        if (typeA == Float.TYPE) {
            return Arrays.equals((float[]) a, (float[]) b);
        }
        if (typeA == Double.TYPE) {
            return Arrays.equals((double[]) a, (double[]) b);
        }
        if (typeA == Boolean.TYPE) {
            return Arrays.equals((boolean[]) a, (boolean[]) b);
        }
        return a.equals(b);
    }
}
