package com.torrotix.commons.util;

/**
 * Object helpers.
 */
public final class ObjectUtil {

    /**
     * Compares by a's own compareTo; null sorts before every other value and equals null.
     */
    public static <T extends Comparable<T>> int compare(T a, T b) {
        if (a == null) {
            // Two nulls are equal; compare(null, "x") is -1.
            return (b == null) ? 0 : -1;
        }
        // compareTo is only called with both arguments non-null.
        return (b == null) ? 1 : a.compareTo(b);
    }

    /**
     * Only static members are offered, so no instance is ever made.
     */
    private ObjectUtil() {

    }
}
