/*
 * Tests the lifecycles of Service and ServiceThread through subclasses that record each hook in a
 * list. Svc records acquire, beginStop and release, and it can fail or call stop from inside
 * acquireResources. Its releaseResources always throws, to show the failure does not escape. The
 * ServiceThread tests run a Callable body on worker threads from both packages, wait on the
 * shutdown latch, and use Logs to check which failures reach ERROR level.
 */
package com.torrotix.commons.tests.concurrency;

import static com.torrotix.commons.tests.concurrency.LatchOnceLockTest.expectIllegalState;

import com.torrotix.commons.util.concurrent.Service;
import com.torrotix.commons.util.concurrent.ServiceThread;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

@SuppressWarnings("deprecation")
public class ServiceTest {

    static final class Svc extends Service {
        final List<String> events = new CopyOnWriteArrayList<String>();
        /**
         * When set, acquireResources throws it, which drives the failed-start path.
         */
        Exception failure;
        /**
         * When set, stop is called from inside acquireResources, while start is still in progress.
         */
        boolean stopWhileAcquiring;

        Svc(CountDownLatch latch) {
            super(latch);
        }

        protected void acquireResources() throws Exception {
            events.add("acquire");
            if (stopWhileAcquiring) {
                stop();
            }
            if (failure != null) {
                throw failure;
            }
        }

        protected void beginStop() {
            events.add("beginStop");
        }

        protected void releaseResources() {
            events.add("release");
            // The tests still expect start and completeStop to return normally, so Service must
            // handle this failure itself.
            throw new IllegalStateException("release failure is only logged");
        }

        protected Logger getLogger() {
            return Logger.getLogger(Svc.class);
        }

        /**
         * Exposes the protected completeStop so the test can finish the stop itself and call it
         * twice.
         */
        void finishStop() {
            completeStop();
        }
    }

    @Test
    public void serviceStartsStopsAndReleasesOnce() {
        // With a latch of two, ending at a count of one shows that a stop counts down only once,
        // even when completeStop is called twice.
        CountDownLatch latch = new CountDownLatch(2);
        Svc svc = new Svc(latch);
        svc.start();
        Assert.assertEquals(svc.events, Arrays.asList("acquire"));
        expectIllegalState(svc::start);
        svc.stop();
        svc.finishStop();
        // A second completeStop must not repeat beginStop or release.
        svc.finishStop();
        Assert.assertEquals(svc.events, Arrays.asList("acquire", "beginStop", "release"));
        Assert.assertEquals(latch.getCount(), 1);
    }

    @Test
    public void failedStartIsCleanedUpAndRethrown() {
        CountDownLatch latch = new CountDownLatch(1);
        Svc svc = new Svc(latch);
        // A failing acquire must make start run beginStop and release, count the latch down, and
        // rethrow the same exception; a later start is refused.
        svc.failure = new IOException("no resource");
        try {
            svc.start();
            Assert.fail();
        } catch (Exception e) {
            Assert.assertSame(e, svc.failure);
        }
        Assert.assertEquals(svc.events, Arrays.asList("acquire", "beginStop", "release"));
        Assert.assertEquals(latch.getCount(), 0);
        expectIllegalState(svc::start);
    }

    @DataProvider
    public Object[][] earlyStops() {
        return new Object[][] {{false}, {true}};
    }

    @Test(dataProvider = "earlyStops")
    public void stopDuringStartIsAppliedAndStopBeforeStartIsIgnored(boolean during) {
        Svc svc = new Svc(new CountDownLatch(1));
        svc.stopWhileAcquiring = during;
        if (!during) {
            // A stop before start records nothing and does not carry over, so the following start
            // runs normally and ends with acquire.
            svc.stop();
            Assert.assertTrue(svc.events.isEmpty());
        }
        svc.start();
        // Only a stop requested during acquire leaves beginStop as the last event.
        Assert.assertEquals(svc.events.get(svc.events.size() - 1).equals("beginStop"), during);
    }

    static final class Worker extends ServiceThread {
        final Callable<?> body;
        /**
         * Volatile because the worker thread writes it and the test thread reads it after join.
         */
        volatile Thread ranOn;

        Worker(CountDownLatch latch, Callable<?> body) {
            super("kworker", latch);
            this.body = body;
        }

        protected Logger getLogger() {
            return Logger.getLogger(Worker.class);
        }

        protected void doRun() throws Exception {
            ranOn = Thread.currentThread();
            body.call();
        }
    }

    static final class OldWorker extends com.torrotix.concurrent.ServiceThread {
        final Callable<?> body;
        volatile Thread ranOn;

        OldWorker(Callable<?> body) {
            super("kold");
            this.body = body;
        }

        protected void call() throws Exception {
            // sleepFor is called here on the worker's own thread; the test expects a call from any
            // other thread to throw IllegalStateException.
            sleepFor(1);
            ranOn = Thread.currentThread();
            body.call();
        }
    }

    private static final IOException FAILED = new IOException("failed");

    @DataProvider
    public Object[][] outcomes() {
        // Each row gives the package flag, the exception the body throws, and whether an ERROR is
        // expected. A plain exception is logged by both kinds, and a RuntimeException wrapping an
        // InterruptedException by neither. An InterruptedException caused by an IOException is
        // logged only by the com.torrotix.concurrent thread.
        Exception wrapped = new RuntimeException(new InterruptedException());
        Exception interruptedByIo = new InterruptedException();
        interruptedByIo.initCause(new IOException());
        return new Object[][] {
            {false, null, false}, {true, null, false},
            {false, FAILED, true}, {true, FAILED, true},
            {false, wrapped, false}, {true, wrapped, false},
            {false, interruptedByIo, false}, {true, interruptedByIo, true},
        };
    }

    @Test(dataProvider = "outcomes", timeOut = 10000)
    public void serviceThreadRunsOnItsThreadCountsDownAndLogsOnlyRealFailures(boolean old, Exception failure,
                                                                            boolean logged) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        Callable<Object> body = () -> {
            if (failure != null) {
                throw failure;
            }
            return null;
        };
        Thread thread;
        try (Logs logs = new Logs((old ? OldWorker.class : Worker.class).getName())) {
            if (old) {
                // The com.torrotix.concurrent thread refuses to start without a shutdown latch and
                // refuses a new latch once started.
                expectIllegalState(new OldWorker(body)::start);
                OldWorker worker = new OldWorker(body);
                worker.setShutdownLatch(latch);
                worker.start();
                expectIllegalState(() -> worker.setShutdownLatch(latch));
                try {
                    worker.sleepFor(1);
                    Assert.fail();
                } catch (IllegalStateException expected) {
                }
                thread = worker;
            } else {
                thread = new Worker(latch, body);
                thread.start();
            }
            // The latch is counted down however the body ends, including when it throws.
            Assert.assertTrue(latch.await(5, TimeUnit.SECONDS));
            thread.join(5000);
            // ranOn equals the thread object, so the body ran on the service thread itself and not
            // on the caller.
            Assert.assertSame(old ? ((OldWorker) thread).ranOn : ((Worker) thread).ranOn, thread);
            boolean error = false;
            for (LoggingEvent e : logs.events) {
                error |= e.getLevel().isGreaterOrEqual(Level.ERROR);
            }
            Assert.assertEquals(error, logged);
        }
        // A finished thread cannot be started again.
        expectIllegalState(thread::start);
    }
}
