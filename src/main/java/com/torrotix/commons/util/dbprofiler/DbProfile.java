/*
 * Holds a fixed snapshot of database activity counts and accumulated times for executes, commits
 * and rollbacks, and renders it as one line of text. Counters in this package build it; toString
 * writes each count followed by its time in seconds with millisecond precision, then the summed
 * total.
 */
package com.torrotix.commons.util.dbprofiler;

import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

public class DbProfile {
    private final long executeCount;
    private final long commitCount;
    private final long rollbackCount;
    private final long executeTimeNanos;
    private final long commitTimeNanos;
    private final long rollbackTimeNanos;

    DbProfile(final long executeCount, final long commitCount, final long rollbackCount, final long executeTimeNanos,
              final long commitTimeNanos, final long rollbackTimeNanos) {
        this.executeCount = executeCount;
        this.commitCount = commitCount;
        this.rollbackCount = rollbackCount;
        this.executeTimeNanos = executeTimeNanos;
        this.commitTimeNanos = commitTimeNanos;
        this.rollbackTimeNanos = rollbackTimeNanos;
    }
    
    public long getExecuteCount() {
        return executeCount;
    }

    public long getCommitCount() {
        return commitCount;
    }

    public long getRollbackCount() {
        return rollbackCount;
    }

    public long getExecuteTimeNanos() {
        return executeTimeNanos;
    }

    public long getCommitTimeNanos() {
        return commitTimeNanos;
    }

    public long getRollbackTimeNanos() {
        return rollbackTimeNanos;
    }

    public long getTotalTimeNanos() {
        return executeTimeNanos + commitTimeNanos + rollbackTimeNanos;
    }

    @Override
    public String toString() {
        // Locale.US fixes the grouping comma and the decimal point, so the default toString output
        // does not vary with the host locale.
        final Formatter formatter = new Formatter(Locale.US);
        toString(formatter);
        return formatter.toString();
    }

    /**
     * Writes into a caller's Formatter so the text can join other output, for example Ex=3, 1.234;
     * Cm=1, 0.005; Rb=0, 0.000; Tt=1.239.
     */
    public void toString(final Formatter formatter) {
        formatter.format("Ex=%,d, ", getExecuteCount());
        formatSeconds(formatter, getExecuteTimeNanos());
        formatter.format("; Cm=%,d, ", getCommitCount());
        formatSeconds(formatter, getCommitTimeNanos());
        formatter.format("; Rb=%,d, ", getRollbackCount());
        formatSeconds(formatter, getRollbackTimeNanos());
        formatter.format("; Tt=");
        formatSeconds(formatter, getTotalTimeNanos());
    }

    private void formatSeconds(final Formatter formatter, final long nanos) {
        // Integer division truncates anything below a millisecond: 1,234,567,890 nanos become 1234
        // millis, printed as 1.234.
        long millis = nanos / 1000000L;
        char decimal = '.';
        final Locale locale = formatter.locale();
        // A Formatter can report a null locale, in which case the separator stays a plain period.
        if (locale != null) {
            final DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
            decimal = symbols.getDecimalSeparator();
        }
        formatter.format("%,d%c%03d", millis / 1000L, decimal, millis % 1000L);
    }
}
