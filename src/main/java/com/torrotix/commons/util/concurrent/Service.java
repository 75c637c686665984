package com.torrotix.commons.util.concurrent;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.Exceptions;
import com.torrotix.commons.util.concurrent.once.RunOnce;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 
 * This class makes the common operations of starting and stopping a service that relies on threads and/or 
 * executors. It ensures that nothing goes wrong half way through startup or shutdown.
 * 
 * Note that subclasses need to be aware that once start or stop has been called, it cannot be undone.
 *
 */
public abstract class Service {
    
    /**
     * Null-tolerant helper, so cleanup code can call it on fields that were never set.
     */
    public static void stop(Service service) {
        if (service != null) {
            service.stop();
        }
    }

    public static void shutdownNow(ExecutorService executor) {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public static void awaitTermination(ExecutorService executor) 
            throws InterruptedException {
        if (executor != null) {
            // Waits with no practical limit; an interrupt is the only early exit.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        }
    }

    /**
     * Call {@link Thread#interrupt()} on the <code>thread</code> iff the thread is not
     * <code>null</code>.
     * @param thread may be null
     */
    protected static void interrupt(Thread thread) {
        if (thread != null) { thread.interrupt(); }
    }

    /**
     * Call {@link Thread#join()} on the <code>thread</code> iff the thread is not
     * <code>null</code>.
     * @param thread may be null
     * @throws InterruptedException 
     */
    protected static void join(Thread thread) throws InterruptedException {
        // ignore self-join
        if (thread != null && thread != Thread.currentThread()) {
            thread.join();
        }
    }

    private final AtomicStartSupport atomicStartSupport = new AtomicStartSupport();
    
    /**
     * RunOnce: resources are released and the latch counted down at most once, however often stop
     * completes.
     */
    private final Runnable completeStopAction = new RunOnce() {
        @Override
        protected void doRun() {
            try {
                Logger log = getLogger();
                try {
                    releaseResources();
                }
                catch (Throwable t) {
                    // Logged rather than thrown, so the shutdown latch is still counted down.
                    log.error("Exception while releasing resources", t);
                }
                if (log.isDebugEnabled()) {
                    log.debug(Service.this.getClass().getSimpleName() + " stopped");
                }
            }
            finally {
                shutdownLatch.countDown();
            }
        }
    };

    private final CountDownLatch shutdownLatch;

    /** Whether a stop call has happened */
    private volatile boolean stopped;

    /**
     * Constructor.
     */
    protected Service(CountDownLatch shutdownLatch) {
        this.shutdownLatch = Check.nonNull(shutdownLatch, "shutdownLatch");
    }

    public void start() {
        Logger log = getLogger();
        // A second start() throws here, before any resource is acquired.
        atomicStartSupport.assertNotStartedAndSetStarted();
        try {
            acquireResources();
            if (log.isDebugEnabled()) {
                log.debug(getClass().getSimpleName() + " started");
            }
        }
        catch (Throwable t) {
            // On failure, the service is stopped and released, then the first failure is rethrown.
            try {
                log.error(getClass().getSimpleName() + " failed during start", t);
                try {
                    beginStop();
                }
                finally {
                    completeStop();
                }
            }
            catch (Throwable ignore) {
                // failures during cleanup are ignored; the original failure is rethrown
            }
            finally {
                // Rethrows the start failure itself, not any cleanup failure.
                Exceptions.throwIt(t);
            }
        }
        finally {
            // A stop() that arrived during acquireResources() is applied now that start has
            // finished.
            if (stopped) {
                beginStop();
            }
        }
    }

    public void stop() {
        // Stop before start does nothing, and the service can still be started later.
        if (atomicStartSupport.isStarted()) {
            stopped = true;
            beginStop();
        }
    }

    protected void assertNotStart() {
        atomicStartSupport.assertNotStarted();
    }

    protected void assertStarted() {
        atomicStartSupport.assertStarted();
    }

    /**
     * Finishes off a stop by releasing the resources of this service and
     * counting down the shutdown latch. This is only done once.
     */
    protected void completeStop() {
        this.completeStopAction.run();
    }

    /**
     * Template method for implementation to begin shutdown of the service. Once this method is called, the service
     * cannot be restarted.
     */
    protected abstract void beginStop();

    /**
     * Acquire resources before the start completes.
     *
     * @throws Exception if any part of the operation fails
     */
    protected abstract void acquireResources()
    throws Exception;

    /**
     * Release resources after the stop completes.
     */
    protected abstract void releaseResources();

    /**
     * Retrieve the {@link Logger} for logging all relevant logs for this service.
     *
     * @return the implementation specific {@link Logger}
     */
    protected abstract Logger getLogger();
}
