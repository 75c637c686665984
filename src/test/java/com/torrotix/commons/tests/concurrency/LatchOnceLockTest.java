/*
 * Tests ActionCountDownLatch, AtomicStartSupport, CallOnce, RunOnce, RunOnceWithWait and
 * NoopReadWriteLock, pairing com.torrotix.commons.util.concurrent classes with their
 * com.torrotix.concurrent counterparts where both exist. Blocking behaviour is probed with daemon
 * threads from start and hand-made latches. An entered latch signals that a body is running, and a
 * release latch holds it there, so the test can check what other callers do meanwhile. await and
 * expectIllegalState are also imported by other tests in this package.
 */
package com.torrotix.commons.tests.concurrency;

import com.torrotix.commons.util.concurrent.ActionCountDownLatch;
import com.torrotix.commons.util.concurrent.AtomicStartSupport;
import com.torrotix.commons.util.concurrent.noop.NoopReadWriteLock;
import com.torrotix.commons.util.concurrent.once.CallOnce;
import com.torrotix.commons.util.concurrent.once.RunOnce;
import com.torrotix.commons.util.concurrent.once.RunOnceWithWait;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

@SuppressWarnings("deprecation")
public class LatchOnceLockTest {

    /**
     * Waits up to five seconds. A timeout becomes a test failure and an interrupt becomes an
     * AssertionError, so callers need not handle InterruptedException.
     */
    static void await(CountDownLatch latch) {
        try {
            Assert.assertTrue(latch.await(5, TimeUnit.SECONDS), "timed out");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Daemon threads let the JVM exit even if a test leaves a thread blocked.
     */
    static Thread start(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test(timeOut = 10000)
    public void actionLatchRunsActionOnceAndAwaitWaitsForIt() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // With a count of two, the action runs on the second countDown. The body then blocks on
        // release, so the test can watch await while the action is still running.
        ActionCountDownLatch latch = new ActionCountDownLatch(2, () -> {
            runs.incrementAndGet();
            entered.countDown();
            await(release);
        });
        latch.countDown();
        // After one of two counts the latch is still open, so a short timed await returns false.
        Assert.assertFalse(latch.await(20, TimeUnit.MILLISECONDS));
        // The second count comes from another thread because that thread ends up running the
        // blocking action.
        Thread t = start(latch::countDown);
        await(entered);
        // The count has reached zero, yet await must keep waiting until the action ends.
        Assert.assertFalse(latch.await(50, TimeUnit.MILLISECONDS), "returned before the action ended");
        release.countDown();
        Assert.assertTrue(latch.await(5, TimeUnit.SECONDS));
        latch.await();
        // A zero timeout returns true once the action has finished, so completion is remembered
        // rather than waited for again.
        Assert.assertTrue(latch.await(0, TimeUnit.SECONDS), "spent budget after the action ended");
        // An extra countDown past zero must not run the action a second time; runs stays at one.
        latch.countDown();
        t.join(5000);
        Assert.assertEquals(runs.get(), 1);
    }

    @Test
    public void deprecatedActionLatchRunsActionOnceAndAllowsNone() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // This latch runs the action on the second countDown and tolerates a third; the
        // one-argument constructor builds a latch with no action.
        com.torrotix.concurrent.ActionCountDownLatch latch =
                new com.torrotix.concurrent.ActionCountDownLatch(2, runs::incrementAndGet);
        latch.countDown();
        Assert.assertEquals(runs.get(), 0);
        latch.countDown();
        latch.countDown();
        Assert.assertTrue(latch.await(1, TimeUnit.SECONDS));
        Assert.assertEquals(runs.get(), 1);
        com.torrotix.concurrent.ActionCountDownLatch plain = new com.torrotix.concurrent.ActionCountDownLatch(1);
        plain.countDown();
        Assert.assertTrue(plain.await(1, TimeUnit.SECONDS));
    }

    @Test
    public void atomicStartSupportsStartOnce() {
        // Both classes go through the same sequence: not started, started once, then every
        // not-started assertion and a second start throw IllegalStateException.
        AtomicStartSupport commons = new AtomicStartSupport();
        com.torrotix.concurrent.AtomicStartSupport old = new com.torrotix.concurrent.AtomicStartSupport();
        expectIllegalState(commons::assertStarted);
        expectIllegalState(old::assertStarted);
        commons.assertNotStarted();
        old.assertNotStarted();
        commons.assertNotStartedAndSetStarted();
        old.assertNotStartedAndSetStarted();
        Assert.assertTrue(commons.isStarted() && old.isStarted());
        commons.assertStarted();
        old.assertStarted();
        expectIllegalState(commons::assertNotStarted);
        expectIllegalState(old::assertNotStarted);
        expectIllegalState(commons::assertNotStartedAndSetStarted);
        expectIllegalState(old::assertNotStartedAndSetStarted);
    }

    /**
     * Fails unless the runnable throws IllegalStateException; any other exception propagates and
     * fails the test as well.
     */
    static void expectIllegalState(Runnable r) {
        try {
            r.run();
            Assert.fail("no IllegalStateException");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void callOnceReplaysValueOrException() {
        AtomicInteger calls = new AtomicInteger();
        // doCall increments a shared counter, so the counter tells how many times the bodies
        // actually ran.
        CallOnce<Integer> value = new CallOnce<Integer>() {
            protected Integer doCall() {
                return calls.incrementAndGet();
            }
        };
        Assert.assertEquals(value.call(), Integer.valueOf(1));
        Assert.assertEquals(value.call(), Integer.valueOf(1));
        IOException failure = new IOException("once");
        CallOnce<String> failing = new CallOnce<String>() {
            protected String doCall() throws IOException {
                calls.incrementAndGet();
                throw failure;
            }
        };
        // Both calls must rethrow the very same IOException instance, so the failure is replayed
        // and not recomputed.
        for (int i = 0; i < 2; i++) {
            try {
                failing.call();
                Assert.fail();
            } catch (Exception e) {
                Assert.assertSame(e, failure);
            }
        }
        // Two in total: one run of the value body and one of the failing body, so neither was
        // repeated.
        Assert.assertEquals(calls.get(), 2);
    }

    @DataProvider
    public Object[][] runOnceKinds() {
        return new Object[][] {{false}, {true}};
    }

    @Test(dataProvider = "runOnceKinds", timeOut = 10000)
    public void runOnceRunsBodyOnceAndWaitsOnlyWithWait(boolean withWait) throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Runnable body = () -> {
            runs.incrementAndGet();
            entered.countDown();
            await(release);
        };
        // The same body runs under both kinds; withWait selects the class whose second caller is
        // expected to block while the first run is in progress.
        Runnable once = withWait ? new RunOnceWithWait() {
            protected void doRun() {
                body.run();
            }
        } : new RunOnce() {
            protected void doRun() {
                body.run();
            }
        };
        Thread first = start(once);
        await(entered);
        Thread second = start(once);
        // For the waiting kind, a short join only checks that the thread is still blocked. For
        // RunOnce the second thread should return at once, so the long join ends early.
        second.join(withWait ? 100 : 5000);
        Assert.assertEquals(second.isAlive(), withWait);
        release.countDown();
        first.join(5000);
        second.join(5000);
        Assert.assertFalse(second.isAlive());
        // Running again after completion must not repeat the body.
        once.run();
        Assert.assertEquals(runs.get(), 1);
    }

    @DataProvider
    public Object[][] noopLocks() {
        // Both no-op lock classes go through the same checks.
        return new Object[][] {{new NoopReadWriteLock()}, {new com.torrotix.concurrent.noop.NoopReadWriteLock()}};
    }

    @Test(dataProvider = "noopLocks", timeOut = 10000)
    public void noopLocksNeverBlockAndConditionsReturnAtOnce(ReadWriteLock rw) throws Exception {
        // Read and write locks are distinct objects, yet neither excludes the other: the main
        // thread holds both while another thread acquires both too.
        Assert.assertNotSame(rw.readLock(), rw.writeLock());
        rw.writeLock().lock();
        rw.readLock().lock();
        AtomicInteger got = new AtomicInteger();
        Thread t = start(() -> {
            if (rw.writeLock().tryLock()) {
                got.incrementAndGet();
            }
            rw.readLock().lock();
            got.incrementAndGet();
        });
        t.join(5000);
        Assert.assertEquals(got.get(), 2);
        Lock lock = rw.writeLock();
        Assert.assertTrue(lock.tryLock(1, TimeUnit.DAYS));
        lock.lockInterruptibly();
        Condition c = lock.newCondition();
        // With no real lock behind them, the conditions return at once instead of waiting.
        c.await();
        c.awaitUninterruptibly();
        c.signalAll();
        Assert.assertTrue(c.await(1, TimeUnit.DAYS));
        // Timed waits report true for a positive budget and false for a zero one, and
        // awaitNanos(5) must return exactly 4.
        Assert.assertFalse(c.await(0, TimeUnit.SECONDS));
        Assert.assertEquals(c.awaitNanos(5), 4);
        // awaitUntil follows the deadline: a future one gives true, a past one false.
        Assert.assertTrue(c.awaitUntil(new java.util.Date(System.currentTimeMillis() + 60000)));
        Assert.assertFalse(c.awaitUntil(new java.util.Date(System.currentTimeMillis() - 1)));
        // A pending interrupt must make await throw InterruptedException and leave the flag
        // cleared, as the Condition contract describes.
        Thread.currentThread().interrupt();
        try {
            c.await();
            Assert.fail();
        } catch (InterruptedException expected) {
            Assert.assertFalse(Thread.currentThread().isInterrupted());
        }
        lock.unlock();
    }
}
