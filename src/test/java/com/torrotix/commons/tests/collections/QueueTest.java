package com.torrotix.commons.tests.collections;

import static java.util.Arrays.asList;
import static org.testng.Assert.*;

import com.torrotix.commons.util.BlockingQueue;
import com.torrotix.commons.util.FifoQueue;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.testng.annotations.Test;

@SuppressWarnings("deprecation")
public class QueueTest {
    /** Starts a thread taking one element from q and waits, bounded, until it is blocked in remove(). */
    static Thread taker(BlockingQueue<String> q, Collection<String> got) throws InterruptedException {
        // String.valueOf records a null result as "null", so a release by shutdown still shows in
        // got.
        Thread t = new Thread(() -> got.add(String.valueOf(q.remove())));
        t.setDaemon(true);
        t.start();
        awaitWaiting(t);
        return t;
    }

    static void awaitWaiting(Thread t) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        // Also waits for the interrupt flag to be cleared. A thread that is still flagged has not
        // yet gone back to waiting after its interrupt.
        while (t.getState() != Thread.State.WAITING || t.isInterrupted()) {
            assertTrue(System.nanoTime() < end, "thread never blocked");
            Thread.sleep(1);
        }
    }

    static void join(Thread... ts) throws InterruptedException {
        for (Thread t : ts) {
            t.join(5000);
            assertFalse(t.isAlive(), "thread still blocked");
        }
    }

    @Test
    public void fifoQueueHandsOutInOrderAndNullWhenEmpty() {
        FifoQueue<String> q = new FifoQueue<>();
        q.add("a");
        q.addAll(asList("b", "c"));
        assertEquals(q.remove(), "a");
        assertEquals(q.remove(), "b");
        assertEquals(q.remove(), "c");
        // remove() on an empty FifoQueue gives null instead of throwing.
        assertNull(q.remove());
        assertTrue(q.isEmpty());
    }

    @Test(timeOut = 20000)
    public void removeBlocksUntilAddAndInterruptDoesNotEndTheWait() throws Exception {
        BlockingQueue<String> q = new BlockingQueue<>(new FifoQueue<>());
        Collection<String> got = new ConcurrentLinkedQueue<>();
        Thread t = taker(q, got);
        // The interrupt wakes the waiter, but remove() must go back to waiting rather than return.
        t.interrupt();
        awaitWaiting(t);
        assertTrue(got.isEmpty());
        q.add("x");
        join(t);
        assertEquals(got, asList("x"));
    }

    @Test(timeOut = 20000)
    public void addAllWakesEveryWaiter() throws Exception {
        BlockingQueue<String> q = new BlockingQueue<>(new FifoQueue<>());
        Collection<String> got = new ConcurrentLinkedQueue<>();
        Thread a = taker(q, got), b = taker(q, got);
        // One addAll of two elements must wake both waiters, not just one.
        q.addAll(asList("x", "y"));
        join(a, b);
        assertEquals(new TreeSet<>(got), new TreeSet<>(asList("x", "y")));
    }

    @Test(timeOut = 20000)
    public void shutdownReleasesWaitersWithNull() throws Exception {
        BlockingQueue<String> q = new BlockingQueue<>(new FifoQueue<>());
        Collection<String> got = new ConcurrentLinkedQueue<>();
        Thread a = taker(q, got), b = taker(q, got);
        q.shutdown();
        join(a, b);
        // Shutdown makes each blocked remove() return null.
        assertEquals(got, asList("null", "null"));
        q.add("x");
        // After shutdown, remove() gives null even with an element added.
        assertNull(q.remove());
    }
}
