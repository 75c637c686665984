/*
 * Compares strings piece by piece, treating each run of digits as one number so embedded numbers
 * sort by value. compare walks two positions in step; at a pair of digits it takes a whole run
 * from each string with getNumericRun and ranks the runs with compareNumericStrings, which ignores
 * leading zeros and compares lengths before digits.
 */
package com.torrotix.commons.util;

import java.io.Serializable;
import java.util.Comparator;

public class NumberAwareStringComparator implements Comparator<String>,
        Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Runs of digits compare by numeric value, so "file2" sorts before "file10". Other characters
     * compare by char code. If one string runs out while all compared parts were equal, the shorter
     * string sorts first, so "ab" comes before "abc".
     */
    @Override
    public int compare(String string1, String string2) {
        Check.nonNull(string1, "string1");
        Check.nonNull(string2, "string2");

        int pos1 = 0, pos2 = 0;
        int result = 0;
        // The loop stops at the first nonzero result, so later characters never matter once an
        // order is found.
        while (pos1 < string1.length() && pos2 < string2.length()
                && result == 0) {
            char char1 = string1.charAt(pos1), char2 = string2.charAt(pos2);

            if (Character.isDigit(char1) && Character.isDigit(char2)) {
                String sub1 = getNumericRun(string1, pos1);
                String sub2 = getNumericRun(string2, pos2);

                result = compareNumericStrings(sub1, sub2);

                pos1 += sub1.length();
                pos2 += sub2.length();
            }
            else if (Character.isDigit(char1)) {
                // A digit against a non-digit puts the digit side first, so "a1" sorts before
                // "ab".
                result = -1;
            }
            else if (Character.isDigit(char2)) {
                result = 1;
            }
            else {
                // Chars range from 0 to 65535, so this difference cannot overflow and its sign
                // gives the order.
                result = char1 - char2;

                pos1++;
                pos2++;
            }
        }
        if (result == 0) {
            result = string1.length() - string2.length();
        }
        
        return result;
    }

    protected String getNumericRun(String value, int pos) {
        int end = pos;
        // Callers only call this at a digit, so the returned run is never empty.
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }

        return value.substring(pos, end);
    }

    protected int compareNumericStrings(String string1, String string2) {
        if (string1.equals(string2)) {
            return 0;
        }

        // Leading zeros are stripped but one digit is kept, so "000" becomes "0".
        String skip1 = string1;
        while (skip1.length() > 1 && skip1.charAt(0) == '0') {
            skip1 = skip1.substring(1);
        }

        String skip2 = string2;
        while (skip2.length() > 1 && skip2.charAt(0) == '0') {
            skip2 = skip2.substring(1);
        }

        // Without leading zeros the longer run is the larger number, e.g. "10" against "9" returns
        // 1, and runs of any length compare without parsing or overflow.
        if (skip1.length() != skip2.length()) {
            return skip1.length() - skip2.length();
        }

        // For ASCII digits, equal-length runs compare by char code in the same order as by value.
        int result = skip1.compareTo(skip2);
        if (result == 0) {
            // equal values: the one with more leading zeros sorts later
            result = string1.length() - string2.length();
        }

        return result;
    }
}
