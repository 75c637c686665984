package com.torrotix.commons.util;

import java.util.Collection;
import java.util.Map;

/**
 * Argument checks. Each check throws IllegalArgumentException naming the argument, and the
 * checks that take a value return it, so a constructor can check and assign in one statement.
 */
public final class Check {

    /**
     * Names the argument "value" in the message, for callers with no better name to give.
     */
    public static <T> T nonNull(T value) {
        return nonNull(value, "value");
    }

    public static <T> T nonNull(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("The parameter " + name + " must be non-null.");
        }
        return value;
    }

    /**
     * Refuses null, the empty string and a string of white space only.
     */
    public static String nonBlank(String value, String name) {
        // nonNull runs first, so a null fails with the non-null message instead of a
        // NullPointerException from trim.
        if (nonNull(value, name).trim().length() == 0) {
            throw new IllegalArgumentException("The parameter " + name + " must not be blank.");
        }
        return value;
    }

    /**
     * Refuses a null collection and a collection holding null.
     */
    public static <C extends Collection<?>> C allNonNull(C collection, String name) {
        for (Object element : nonNull(collection, name)) {
            // An empty collection passes; the first null found fails and stops the walk.
            nonNull(element, "element of " + name);
        }
        return collection;
    }

    /**
     * Refuses a null map and a map holding a null key or value.
     */
    public static <M extends Map<?, ?>> M allNonNull(M map, String name) {
        for (Map.Entry<?, ?> entry : nonNull(map, name).entrySet()) {
            // Keys and values are both checked, so a map holding one null key or value is refused.
            nonNull(entry.getKey(), "key of " + name);
            nonNull(entry.getValue(), "value of " + name);
        }
        return map;
    }

    /**
     * Only static members are offered, so no instance is ever made.
     */
    private Check() {

    }
}
