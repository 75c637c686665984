package com.torrotix.commons.util;

import java.text.DecimalFormat;
import java.util.Date;

public class Duration {
    
    // time in milliseconds
    public static final long SECOND = 1000;
    /**
     * Each unit is in milliseconds. Example: DAY is 1000 * 60 * 60 * 24 = 86,400,000.
     */
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;
    
    /**
     * Pads milliseconds to three digits, for example 5 becomes "005". DecimalFormat is not
     * thread-safe, so this shared instance is only used under its own lock.
     */
    private static final DecimalFormat msFormat = new DecimalFormat("000");
    
    public static String getString(Date start, Date end) {
        return new Duration(start, end).toString();
    }
    
    private final Date start;
    private final Date end;
    private final long duration;
    
    public Duration(Date start, Date end) {
        if (start == null) {
            throw new IllegalArgumentException("Start date is null");
        }
        // Dates are mutable. Cloning keeps later changes by the caller from altering this
        // duration. A null end means the current time.
        this.start = (Date) start.clone();
        this.end = (end == null) ? new Date() : (Date) end.clone();
        // Negative if end is before start. The long constructor instead stores the absolute value.
        duration = this.end.getTime() - this.start.getTime();
    }
    
    public Duration(long duration) {
        // The sign is dropped, so -5000 and 5000 give the same duration.
        this.duration = Math.abs(duration);
        this.start = null;
        this.end = null;
    }
    
    public Duration(int duration) {
        this((long) duration);
    }
    
    /**
     * Gets the duration's start.
     * 
     * @return a copy of the start value.
     */
    public Date getStart() {
        return (start == null) ? null : (Date) start.clone();
    }
    
    /**
     * Get the duration's end.
     * 
     * @return a copy of the end value.
     */
    public Date getEnd() {
        return (end == null) ? null : (Date) end.clone();
    }
    
    /**
     * Get milliseconds for this duration, the same value as {@link #getMillis()}.
     * @return milliseconds for this duration
     * @deprecated 
     */
    @Deprecated
    public long getMilis() {
        return getMillis();
    }
    
    /**
     * Get milliseconds for this duration.
     * @return milliseconds for this duration
     */
    public long getMillis() {
        return duration;
    }
    
    public String toString() {
        String result = null;
        
        result = getHours() + ":";
        result += getMinutes() + ":";
        result += getSeconds();
        
        return result;
    }
    
    public String getLeastUnit() {
        return getLeastUnit(false, true);
    }
    
    public String getLeastUnit(boolean abbreviated, boolean showMillis) {
        long tmpDuration = duration;
        StringBuilder sb = new StringBuilder();
        // A unit is printed once reached: exactly one day, 86,400,000 ms, gives
        // "1 days 0.000 seconds".
        if (tmpDuration >= DAY) {
            sb.append(tmpDuration / DAY);
            if (abbreviated) {
                sb.append(" d ");
            } else {
                sb.append(" days ");
            }
            tmpDuration = tmpDuration % DAY;
        }
        if (tmpDuration >= HOUR) {
            sb.append(tmpDuration / HOUR);
            if (abbreviated) {
                sb.append(" h ");
            } else {
                sb.append(" hours ");
            }
            tmpDuration = tmpDuration % HOUR;
        }
        if (tmpDuration >= MINUTE) {
            sb.append(tmpDuration / MINUTE);
            if (abbreviated) {
                sb.append(" m ");
            } else {
                sb.append(" minutes ");
            }
            tmpDuration = tmpDuration % MINUTE;
        }
        // The seconds part is always printed, even when zero. Larger units appear only when
        // reached.
        sb.append(tmpDuration / SECOND);
        tmpDuration = tmpDuration % SECOND;
        if (showMillis) {
            sb.append(".");
            synchronized (msFormat) {
                sb.append(msFormat.format(tmpDuration));
            }
        }
        if (abbreviated) {
            sb.append(" s ");
        } else {
            sb.append(" seconds ");
        }
        return sb.toString();
    }
    
    private String getHours() {
        String result = null;
        
        // Hours do not wrap at 24. For example 90,000,000 ms gives "25:00:00".
        result = String.valueOf(duration / HOUR);
        // Pads only single digits. Larger hour values keep all their digits.
        if (result.length() == 1) {
            result = "0" + result;
        }
        
        return result;
    }
    
    private String getMinutes() {
        String result = null;
        
        result = String.valueOf((duration % HOUR) / MINUTE);
        if (result.length() == 1) {
            result = "0" + result;
        }
        
        return result;
    }
    
    private String getSeconds() {
        String result = null;
        
        result = String.valueOf((duration % MINUTE) / SECOND);
        if (result.length() == 1) {
            result = "0" + result;
        }
        
        return result;
    }
    
    /**
     * Rounds the duration to the nearest second.
     * 
     * @param duration
     *            the duration to round.
     *            
     * @return the rounded duration.
     */
    public static long getRoundedDuration(long duration) {
        // Rounds half up on the seconds value. Example: 1499 gives 1000 and 1500 gives 2000.
        return Math.round(duration / (double) SECOND) * SECOND;
    }
}
