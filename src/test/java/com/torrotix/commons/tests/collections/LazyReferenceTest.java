package com.torrotix.commons.tests.collections;

import static org.testng.Assert.*;

import com.torrotix.commons.util.lazy.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class LazyReferenceTest {
    /**
     * Builds a reference of the given kind whose computation counts its calls in n. The "pre" kind
     * computes once, eagerly, at construction.
     */
    static LazyFinalReference<Object> make(String kind, AtomicInteger n, Callable<Object> v) {
        switch (kind) {
            case "safe": return new SafeLazyFinalReference<Object>() {
                protected Object initialValue() { n.incrementAndGet(); return call(v); } };
            case "volatile": return new VolatileLazyFinalReference<Object>() {
                protected Object initialValue() { n.incrementAndGet(); return call(v); } };
            case "racy": return new RacyLazyFinalReference<Object>() {
                protected Object initialValue() { n.incrementAndGet(); return call(v); } };
            default: n.incrementAndGet(); return new PreComputedLazyFinalReference<Object>(call(v));
        }
    }

    static Object call(Callable<Object> v) {
        try {
            return v.call();
        } catch (Exception e) {
            // Wrapped unchecked so that call can be used in the overrides above, which declare no
            // checked exception.
            throw new RuntimeException(e);
        }
    }

    @DataProvider
    public Object[][] kinds() {
        // Null is listed for every kind: a null result must be cached too, not computed again.
        return new Object[][] {{"safe", null}, {"safe", "v"}, {"volatile", null}, {"volatile", "v"},
            {"racy", null}, {"racy", "v"}, {"pre", null}, {"pre", "v"}};
    }

    @Test(dataProvider = "kinds")
    public void valueIsComputedOnceAndCachedEvenWhenNull(String kind, Object value) {
        AtomicInteger n = new AtomicInteger();
        LazyFinalReference<Object> r = make(kind, n, () -> value);
        assertEquals(r.get(), value);
        assertEquals(r.get(), value);
        // Two gets, one computation.
        assertEquals(n.get(), 1);
    }

    @Test(timeOut = 20000)
    public void safeComputesOnceUnderContention() throws Exception {
        CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicInteger n = new AtomicInteger();
        LazyFinalReference<Object> r = make("safe", n, () -> {
            entered.countDown();
            // Holds the first thread inside initialValue until the others have started. The wait
            // is bounded so a stuck test still ends.
            release.await(5, TimeUnit.SECONDS);
            return new Object();
        });
        Object[] out = new Object[5];
        Thread[] ts = new Thread[5];
        for (int i = 0; i < 5; i++) {
            int k = i;
            ts[i] = new Thread(() -> out[k] = r.get());
            ts[i].setDaemon(true);
        }
        ts[0].start();
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        // Five-second deadline in nanoseconds: 5_000_000_000.
        long end = System.nanoTime() + 5_000_000_000L;
        for (int i = 1; i < 5; i++) {
            ts[i].start();
            // blocked on the lock, or (were it missing) waiting inside a second initialValue()
            while (ts[i].getState() != Thread.State.BLOCKED && ts[i].getState() != Thread.State.TIMED_WAITING) {
                assertTrue(System.nanoTime() < end, "thread never reached get()");
                Thread.sleep(1);
            }
        }
        // The first computation may finish only once every other thread is waiting.
        release.countDown();
        for (int i = 0; i < 5; i++) {
            ts[i].join(5000);
            assertFalse(ts[i].isAlive());
            // Every thread gets the very object thread 0 computed.
            assertSame(out[i], out[0]);
        }
        assertNotNull(out[0]);
        // A second initialValue call, which would have waited on release, shows here as n = 2.
        assertEquals(n.get(), 1);
    }
}
