/*
 * Checks Duration, which measures the span between two dates or a given millisecond count and
 * prints it as clock text or unit words. It also checks DurationFormat, which prints second counts
 * with colons, and all expected strings are worked from fixed values.
 */
package com.torrotix.commons.tests.text;

import static org.testng.Assert.*;

import com.torrotix.commons.util.Duration;
import com.torrotix.commons.util.DurationFormat;
import java.text.NumberFormat;
import java.util.Date;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class DurationTest {

    @Test
    public void durationBetweenDates() {
        Date start = new Date(1000000L);
        Date end = new Date(1000000L + 3725000L);
        Duration d = new Duration(start, end);
        // Resetting the caller's dates afterwards must not move the stored span, and changing the
        // date that getEnd returns leaves the stored end at 4725000, so Duration keeps and hands
        // out copies.
        start.setTime(0);
        end.setTime(0);
        assertEquals(d.getMillis(), 3725000L);
        assertEquals(d.toString(), "01:02:05");
        assertEquals(d.getStart(), new Date(1000000L));
        d.getEnd().setTime(5);
        assertEquals(d.getEnd(), new Date(4725000L));
        // 59999 ms prints as 59 seconds, so partial seconds are dropped rather than rounded.
        assertEquals(Duration.getString(new Date(0), new Date(59999)), "00:00:59");
        long before = System.currentTimeMillis();
        // A null end measures up to now, so the result is at least 5000 and at most the time
        // elapsed since before.
        long open = new Duration(new Date(before - 5000), null).getMillis();
        assertTrue(open >= 5000 && open < 5000 + System.currentTimeMillis() - before + 1, "" + open);
    }

    @Test(expectedExceptions = IllegalArgumentException.class)
    public void nullStartRefused() {
        new Duration(null, new Date());
    }

    @DataProvider
    public Object[][] clock() {
        // 3725000 ms is 1 h 2 min 5 s, and negatives print their magnitude; 25:59:59 shows hours
        // do not wrap at 24, and 10000 hours shows the hour field grows past two digits.
        return new Object[][] { { 0L, "00:00:00" }, { 999L, "00:00:00" }, { 3725000L, "01:02:05" },
                { -3725000L, "01:02:05" }, { 90000000L + 59 * 60000L + 59999L, "25:59:59" },
                { 360000000L * 100, "10000:00:00" } };
    }

    @Test(dataProvider = "clock")
    public void toStringIsHoursMinutesSeconds(long millis, String text) {
        assertEquals(new Duration(millis).toString(), text);
    }

    @Test
    public void leastUnit() {
        long all = Duration.DAY + Duration.HOUR + Duration.MINUTE + Duration.SECOND + 7;
        // Zero units are left out, but seconds appear even when zero, and every part ends with a
        // space; the flags choose short unit names and millisecond fractions.
        assertEquals(new Duration(all).getLeastUnit(), "1 days 1 hours 1 minutes 1.007 seconds ");
        assertEquals(new Duration(all).getLeastUnit(true, false), "1 d 1 h 1 m 1 s ");
        assertEquals(new Duration(2 * Duration.DAY + 5).getLeastUnit(true, true), "2 d 0.005 s ");
        assertEquals(new Duration(59999).getLeastUnit(), "59.999 seconds ");
        assertEquals(new Duration((int) Duration.DAY).getLeastUnit(false, false), "1 days 0 seconds ");
        assertEquals(new Duration(Duration.MINUTE).getLeastUnit(), "1 minutes 0.000 seconds ");
        assertEquals(new Duration(2 * Duration.HOUR + Duration.MINUTE).getLeastUnit(),
                "2 hours 1 minutes 0.000 seconds ");
    }

    @Test
    public void roundedDuration() {
        // Rounds to the nearest whole second, half up: 1499 gives 1000 and 1500 gives 2000.
        assertEquals(Duration.getRoundedDuration(1499), 1000);
        assertEquals(Duration.getRoundedDuration(1500), 2000);
        assertEquals(Duration.getRoundedDuration(499), 0);
    }

    @DataProvider
    public Object[][] formatted() {
        // Leading fields are unpadded and dropped when zero, so 65 gives 1:05 and 5 gives 5.
        return new Object[][] { { 3725L, "1:02:05" }, { 7322L, "2:02:02" }, { 3600L, "1:00:00" },
                { 65L, "1:05" }, { 60L, "1:00" }, { 5L, "5" }, { 0L, "0" } };
    }

    @Test(dataProvider = "formatted")
    public void durationFormat(long seconds, String text) {
        DurationFormat f = new DurationFormat();
        assertEquals(f.format(seconds), text);
        assertEquals(f.format((double) seconds), text);
    }

    @Test
    public void durationFormatKeepsFractionOfSeconds() {
        // The fraction is formatted with the default locale's NumberFormat, so the expected text
        // matches whatever decimal separator that locale uses; 61.5 is 1 minute plus 1.5 seconds
        // padded with a 0.
        String frac = NumberFormat.getInstance().format(1.5);
        assertEquals(new DurationFormat().format(61.5), "1:0" + frac);
        assertEquals(new DurationFormat().format(3601.5), "1:00:0" + frac);
    }

    @Test(expectedExceptions = UnsupportedOperationException.class)
    public void durationFormatDoesNotParse() throws Exception {
        new DurationFormat().parse("1:00");
    }
}
