/*
 * Formats a count of seconds as h:mm:ss, m:ss or s, dropping leading units that are zero. The
 * double and long overloads split the amount into hours, minutes and seconds the same way, and
 * each builds a fresh default-locale NumberFormat per call and appends to the caller's buffer.
 * Parsing throws.
 */
package com.torrotix.commons.util;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A format class for use with the duration class. This allows format objects to
 * convert an amount of seconds to a duration string.
 */
public class DurationFormat extends NumberFormat {
    private static final long serialVersionUID = 1L;
    /**
     * Units are seconds, so HOUR is 3600, unlike the millisecond constants in Duration.
     */
    public static final long SECOND = 1;
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;

    @Override
    public StringBuffer format(double amt, StringBuffer addTo,
            FieldPosition fieldPosition) {
        // Hours and minutes are truncated to whole numbers but the leftover seconds keep their
        // fraction: 3725.5 gives 1 hour, 2 minutes and 5.5 seconds, printed as 1:02:05.5 with the
        // locale's decimal separator.
        double tmpAmt = amt;
        long hours = ((long) tmpAmt / HOUR);
        tmpAmt = tmpAmt - hours * HOUR;
        long minutes = ((long) tmpAmt / MINUTE);
        tmpAmt = tmpAmt - (minutes * MINUTE);
        double seconds = tmpAmt;
        
        NumberFormat fmt = NumberFormat.getInstance();
        // Once a larger unit is printed, every later unit is printed too and padded to two digits:
        // 3605 gives 1:00:05, while 65 gives 1:05 and 5 gives 5.
        boolean padd = false;
        if (hours > 0) {
            addTo.append(fmt.format(hours)+":");
            padd = true;
            fmt.setMinimumIntegerDigits(2);
        }
        if (minutes > 0 || padd) {
            addTo.append(fmt.format(minutes)+":");
            padd = true;
            fmt.setMinimumIntegerDigits(2);
        }
        addTo.append(fmt.format(seconds));
        return addTo;
    }
    
    @Override
    public StringBuffer format(long amt, StringBuffer addTo,
            FieldPosition fieldPosition) {
        long tmpAmt = amt;
        long hours = tmpAmt / HOUR;
        tmpAmt %= HOUR;
        long minutes = tmpAmt / MINUTE;
        tmpAmt %= MINUTE;
        long seconds = tmpAmt;
        
        NumberFormat fmt = NumberFormat.getInstance();
        boolean padd = false;
        if (hours > 0) {
            addTo.append(fmt.format(hours)+":");
            padd = true;
            fmt.setMinimumIntegerDigits(2);
        }
        if (minutes > 0 || padd) {
            addTo.append(fmt.format(minutes)+":");
            padd = true;
            fmt.setMinimumIntegerDigits(2);
        }
        addTo.append(fmt.format(seconds));
        return addTo;
    }

    // parsing is not supported
    @Override
    public Number parse(String text, ParsePosition position) {
        throw new UnsupportedOperationException("Duration Format does not support parsing");
    }

}
