package com.torrotix.commons.util;

public class JavascriptUtil {

    /**
     * Escapes characters in a Javascript string literal.
     * <p>
     * Note that the {@code '&gt;'} and {@code '}'} characters are not
     *    escaped by this implementation even though their escaped forms are
     *    valid in Javascript.
     * </p>
     * 
     * @param s The Javascript string literal.
     * @return The escaped representation of {@code s}.
     */
    public static String escapeJs(String s) {
        if (s == null) {
            throw new IllegalArgumentException(
                    "The parameter s must be non-null.");
        }

        char[] chars = s.toCharArray();

        StringBuffer result = new StringBuffer(chars.length);

        for (int i = 0; i < chars.length;  i++) {
            result.append(escapeChar(chars[i]));
        }

        return result.toString();
    }

    /**
     * @param c Any character.
     * @return The Javascript escaped representation of {@code c}.
     */
    public static char[] escapeChar(char c) {
        if(c == '\'') {
            return new char[] { '\\', '\'' };
        }
        else if(c == '"') {
            return new char[] { '\\', '"' };
        }
        else if(c == '\b') {
            return new char[] { '\\', 'b' };
        }
        else if(c == '\f') {
            return new char[] { '\\', 'f' };
        }
        else if(c == '\n') {
            return new char[] { '\\', 'n' };
        }
        else if(c == '\0') {
            return new char[] { '\\', '0' };
        }
        else if(c == '\r') {
            return new char[] { '\\', 'r' };
        }
        else if(c == '\t') {
            return new char[] { '\\', 't' };
        }
        else if(c == '\u000b') {
            return new char[] { '\\', 'v' };
        }
        else if(c == '\\') {
            return new char[] { '\\', '\\' };
        }
        else if(c >= ' ' && c < '\u007f') {
            return new char[] { c };
        }
        else {
            String s = Integer.toHexString(c).toUpperCase();

            while (s.length() < 4) {
                s = '0' + s;
            }

            char[] result = new char[s.length() + 2];
            result[0] = '\\';
            result[1] = 'u';
            s.getChars(0, s.length(), result, 2);

            return result;
        }
    }
}
