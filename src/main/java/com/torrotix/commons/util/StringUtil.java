package com.torrotix.commons.util;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * String helpers, handed on to commons-lang.
 */
public final class StringUtil {

    /**
     * True for null and the empty string.
     */
    public static boolean isEmpty(String s) {
        // White space is not empty: isEmpty(" ") is false.
        return StringUtils.isEmpty(s);
    }

    /**
     * Escapes s with Java string rules, so control characters and quotes show in a message.
     */
    public static String escapeJava(String s) {
        // commons-lang gives null back for null; a tab comes out as backslash and t.
        return StringEscapeUtils.escapeJava(s);
    }

    /**
     * Only static members are offered, so no instance is ever made.
     */
    private StringUtil() {

    }
}
