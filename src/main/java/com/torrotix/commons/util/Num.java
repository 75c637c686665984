/*
 * Parses a trimmed decimal string into an int or long, boxed or primitive, and returns the given
 * default when the string is null or does not parse.
 */
package com.torrotix.commons.util;

public final class Num {

    public static Integer parseBoxedInt(String s, Integer defaultVal) {
        Integer result = defaultVal;

        try {
            if (s != null) {
                // Any exception, such as a NumberFormatException for "12x" or for "3000000000" in
                // the int parsers, leaves the default in place.
                result = Integer.valueOf(s.trim());
            }
        }
        catch (Exception e) {
            // Do nothing.
        }

        return result;
    }

    /**
     * For the boxed forms the default may itself be null, which then comes back for bad input.
     */
    public static Long parseBoxedLong(String s, Long defaultVal) {
        Long result = defaultVal;

        try {
            if (s != null) {
                result = Long.valueOf(s.trim());
            }
        }
        catch (Exception e) {
            // Do nothing.
        }

        return result;
    }

    public static int parseInt(String s, int defaultVal) {
        int result = defaultVal;

        try {
            if (s != null) {
                result = Integer.parseInt(s.trim());
            }
        }
        catch (Exception e) {
            // Do nothing.
        }

        return result;
    }

    public static long parseLong(String s, long defaultVal) {
        long result = defaultVal;

        try {
            if (s != null) {
                result = Long.parseLong(s.trim());
            }
        }
        catch (Exception e) {
            // Do nothing.
        }

        return result;
    }

    private Num() {
        // Throwing here means even a reflective call cannot produce an instance.
        throw new UnsupportedOperationException();
    }
}
