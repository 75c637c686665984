/*
 * Tests ObjectPool through a subclass whose new objects are numbered strings and whose validity is
 * controlled by a set. The subclass records each expired object and counts expiries down on a
 * latch. Tests cover starting and filling to the minimum, checkout and check-in accounting, and
 * replacement of invalid objects. They also cover blocking at maximum size, shutdown, and idle
 * expiry driven by the pool's own timing.
 */
package com.torrotix.commons.tests.concurrency;

import static com.torrotix.commons.tests.concurrency.LatchOnceLockTest.await;
import static com.torrotix.commons.tests.concurrency.LatchOnceLockTest.expectIllegalState;

import com.torrotix.commons.util.ObjectPool;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ObjectPoolTest {

    static final class Pool extends ObjectPool {
        /**
         * Numbering lets assertions predict names such as obj0 and obj1 from creation order.
         */
        final AtomicInteger made = new AtomicInteger();
        final Set<Object> invalid = ConcurrentHashMap.newKeySet();
        final List<Object> expired = new CopyOnWriteArrayList<Object>();
        /**
         * Lets a test wait for a known number of expiries that happen on the pool's own schedule.
         */
        final CountDownLatch expiries;

        Pool(int min, int max, int seconds, int expectedExpiries) {
            // The same number of seconds is passed for both timing arguments.
            super(min, max, seconds, seconds);
            expiries = new CountDownLatch(expectedExpiries);
        }

        protected Object getNewInstance() {
            return "obj" + made.getAndIncrement();
        }

        protected boolean isObjectValid(Object o) {
            return !invalid.contains(o);
        }

        protected void expire(Object o) {
            expired.add(o);
            expiries.countDown();
        }
    }

    private static void expectIllegalArgument(Runnable r) {
        try {
            r.run();
            Assert.fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void startFillsToMinimumAndObjectsGoOutAndComeBack() {
        Pool pool = new Pool(2, 3, 60, 0);
        // checkOut before start and a second start both throw IllegalStateException.
        expectIllegalState(pool::checkOut);
        pool.start();
        expectIllegalState(pool::start);
        Assert.assertEquals(pool.getObjectCount(), 2);
        Assert.assertEquals(pool.getAvailableObjectCount(), 2);
        // The two objects made at start come out first in creation order; a third is then created
        // because max is three.
        Assert.assertEquals(Arrays.asList(pool.checkOut(), pool.checkOut(), pool.checkOut()),
                Arrays.asList("obj0", "obj1", "obj2"));
        Assert.assertTrue(pool.isAtMaxSize());
        Assert.assertEquals(pool.getCheckedOutObjectCount(), 3);
        pool.checkIn("obj1");
        // Checking in an object already returned, or one the pool never made, throws
        // IllegalArgumentException.
        expectIllegalArgument(() -> pool.checkIn("obj1"));
        expectIllegalArgument(() -> pool.checkIn("stranger"));
        Assert.assertEquals(pool.getAvailableObjectCount(), 1);
        Assert.assertEquals(pool.checkOut(), "obj1");
        pool.shutdown();
    }

    @Test
    public void invalidObjectIsExpiredAndReplaced() {
        Pool pool = new Pool(1, 1, 60, 1);
        pool.start();
        pool.invalid.add("obj0");
        // obj0 fails validation at checkout, so it is expired and obj1 is created in its place,
        // keeping the count at one under a max of one.
        Assert.assertEquals(pool.checkOut(), "obj1");
        Assert.assertEquals(pool.expired, Arrays.asList("obj0"));
        Assert.assertEquals(pool.getObjectCount(), 1);
        pool.shutdown();
    }

    /**
     * Records either the checked-out object or the IllegalStateException, so the test can tell how
     * a blocked checkout ended.
     */
    private static Thread checkOutInThread(Pool pool, AtomicReference<Object> got) {
        return LatchOnceLockTest.start(() -> {
            try {
                got.set(pool.checkOut());
            } catch (IllegalStateException e) {
                got.set(e);
            }
        });
    }

    @Test(timeOut = 10000)
    public void checkOutWaitsAtMaxSizeUntilCheckInOrShutdown() throws Exception {
        Pool pool = new Pool(0, 1, 60, 0);
        pool.start();
        Object first = pool.checkOut();
        AtomicReference<Object> got = new AtomicReference<Object>();
        Thread waiter = checkOutInThread(pool, got);
        waiter.join(100);
        // With max one and the only object out, the second checkout blocks instead of failing or
        // creating another.
        Assert.assertTrue(waiter.isAlive(), "checkOut did not wait at max size");
        pool.checkIn(first);
        waiter.join(5000);
        Assert.assertEquals(got.get(), first);
        AtomicReference<Object> refused = new AtomicReference<Object>();
        Thread second = checkOutInThread(pool, refused);
        second.join(100);
        Assert.assertTrue(second.isAlive());
        // shutdown wakes the blocked checkout with IllegalStateException.
        pool.shutdown();
        second.join(5000);
        Assert.assertTrue(refused.get() instanceof IllegalStateException);
        Assert.assertTrue(pool.isShutdown());
        // Returning an object after shutdown expires it instead of making it available.
        pool.checkIn(first);
        Assert.assertEquals(pool.expired, Arrays.asList(first));
        expectIllegalState(pool::checkOut);
    }

    @Test
    public void checkInAfterShutdownExpiresTheObjectOnce() {
        Pool pool = new Pool(0, 2, 60, 0);
        pool.start();
        Object o = pool.checkOut();
        pool.shutdown();
        pool.checkIn(o);
        Assert.assertEquals(pool.getCheckedOutObjectCount(), 0);
        // Once expired the object is no longer known, so a second check-in is rejected.
        expectIllegalArgument(() -> pool.checkIn(o));
        Assert.assertEquals(pool.getObjectCount(), 0);
        Assert.assertEquals(pool.expired, Arrays.asList(o));
    }

    @Test(timeOut = 10000)
    public void idleObjectsExpireDownToTheMinimumAndShutdownExpiresTheRest() {
        // One-second idle timeout and no maximum: three idle objects should shrink to the minimum
        // of one, which takes two expiries.
        Pool pool = new Pool(1, ObjectPool.NOLIMIT, 1, 2);
        pool.start();
        List<Object> out = Arrays.asList(pool.checkOut(), pool.checkOut(), pool.checkOut());
        for (Object o : out) {
            pool.checkIn(o);
        }
        await(pool.expiries);
        Assert.assertEquals(pool.getAvailableObjectCount(), 1);
        Assert.assertEquals(pool.getObjectCount(), 1);
        // shutdown expires the remaining idle object, bringing the total to three.
        pool.shutdown();
        Assert.assertEquals(pool.expired.size(), 3);
        Assert.assertEquals(pool.getObjectCount(), 0);
    }
}
