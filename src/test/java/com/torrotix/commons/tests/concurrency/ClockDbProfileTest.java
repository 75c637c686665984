package com.torrotix.commons.tests.concurrency;

import static com.torrotix.commons.tests.concurrency.LatchOnceLockTest.expectIllegalState;

import com.torrotix.commons.util.clock.Clock;
import com.torrotix.commons.util.clock.CurrentTimeMillisClock;
import com.torrotix.commons.util.clock.NanoTimeClock;
import com.torrotix.commons.util.dbprofiler.DbProfile;
import com.torrotix.commons.util.dbprofiler.DbProfileCounter;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ClockDbProfileTest {

    @Test
    public void clocksGiveNanoseconds() {
        long before = System.currentTimeMillis();
        long millisClock = new CurrentTimeMillisClock().now();
        long after = System.currentTimeMillis();
        // The millisecond clock is scaled to nanoseconds: 1 ms reads as 1,000,000.
        Assert.assertTrue(millisClock >= before * 1000000L && millisClock <= after * 1000000L);
        Clock nano = new NanoTimeClock();
        long nanoBefore = System.nanoTime();
        long nanoNow = nano.now();
        // The nano clock must read within the System.nanoTime() calls around it.
        Assert.assertTrue(nanoNow >= nanoBefore && nanoNow <= System.nanoTime());
    }

    /**
     * Busy-waits so that at least millis ms of wall time pass inside the timed call.
     */
    private static void spin(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.yield();
        }
    }

    /**
     * Seconds with three decimals, truncated to whole ms, e.g. 1,234,567,890 ns gives "1.234".
     */
    private static String secs(long nanos) {
        long ms = nanos / 1000000L;
        return ms / 1000 + "." + String.format("%03d", ms % 1000);
    }

    @Test(timeOut = 10000)
    public void profilingCountsAndTimesCallsOfItsOwnThread() throws Exception {
        DbProfile profile;
        DbProfileCounter.startProfiling();
        try {
            DbProfileCounter counter = DbProfileCounter.getCounter();
            counter.startExecute();
            spin(3);
            counter.endExecute();
            counter.startExecute();
            counter.endExecute();
            counter.startCommit();
            counter.endCommit();
            counter.startRollback();
            spin(2);
            counter.endRollback();
            // Profiling that is already started cannot be started again.
            expectIllegalState(DbProfileCounter::startProfiling);
            AtomicReference<DbProfile> other = new AtomicReference<DbProfile>();
            // The other thread is not profiling, so its commit does not count and its own profile
            // shows none.
            Thread t = LatchOnceLockTest.start(() -> {
                DbProfileCounter.getCounter().startCommit();
                other.set(DbProfileCounter.getCounter().getProfile());
            });
            t.join(5000);
            Assert.assertEquals(other.get().getCommitCount(), 0);
        } finally {
            // Stopped in finally so that a failed assertion leaves no profiling running for later
            // tests.
            profile = DbProfileCounter.stopProfiling();
        }
        Assert.assertEquals(new long[] {profile.getExecuteCount(), profile.getCommitCount(), profile.getRollbackCount()},
                new long[] {2, 1, 1});
        // At least the 3 ms spun inside the first execute.
        Assert.assertTrue(profile.getExecuteTimeNanos() >= 3000000L, profile.toString());
        Assert.assertTrue(profile.getRollbackTimeNanos() >= 2000000L, profile.toString());
        // The total is the sum of the three times.
        Assert.assertEquals(profile.getTotalTimeNanos(),
                profile.getExecuteTimeNanos() + profile.getCommitTimeNanos() + profile.getRollbackTimeNanos());
        Assert.assertEquals(profile.toString(), "Ex=2, " + secs(profile.getExecuteTimeNanos()) + "; Cm=1, "
                + secs(profile.getCommitTimeNanos()) + "; Rb=1, " + secs(profile.getRollbackTimeNanos()) + "; Tt="
                + secs(profile.getTotalTimeNanos()));
        // Stopping again without a start is refused.
        expectIllegalState(DbProfileCounter::stopProfiling);
        DbProfileCounter.getCounter().startExecute();
        // With profiling stopped, calls are not counted.
        Assert.assertEquals(DbProfileCounter.getCounter().getProfile().getExecuteCount(), 0);
    }

    @Test
    public void toStringGroupsCountsAndUsesTheFormatterLocale() {
        DbProfileCounter.startProfiling();
        DbProfile profile;
        try {
            for (int i = 0; i < 1234; i++) {
                // Starts without ends still count: 1234 starts give Ex=1,234 with zero time.
                DbProfileCounter.getCounter().startExecute();
            }
        } finally {
            profile = DbProfileCounter.stopProfiling();
        }
        // The plain toString() must give comma grouping and a point as decimal mark.
        Assert.assertEquals(profile.toString(), "Ex=1,234, 0.000; Cm=0, 0.000; Rb=0, 0.000; Tt=0.000");
        Formatter german = new Formatter(Locale.GERMANY);
        // toString(Formatter) writes into the formatter, so its locale sets the separators: 1.234
        // and 0,000.
        profile.toString(german);
        Assert.assertEquals(german.toString(), "Ex=1.234, 0,000; Cm=0, 0,000; Rb=0, 0,000; Tt=0,000");
    }
}
