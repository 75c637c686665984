package com.torrotix.commons.util.concurrent;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.Exceptions;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Makes the common operations of a thread that will start and stop itself.
 */
public abstract class ServiceThread
    extends Thread {

    /** Atomic flag for detecting redundant starts. */
    private final AtomicStartSupport atomicStartSupport = new AtomicStartSupport();

    /** The shutdown latch for this service. It is decremented when the thread finishes running. */
    private final CountDownLatch shutdownLatch;

    /**
     * Constructor.
     * 
     * @param name the name to assign to the thread
     * @param shutdownLatch the shutdown latch for this thread; which will be decremented when this thread stops
     */
    public ServiceThread(String name,
                         CountDownLatch shutdownLatch) {
        // Only the name is set here; the latch is counted down when run() ends.
        super(name);
        this.shutdownLatch = Check.nonNull(shutdownLatch, "shutdownLatch");
    }

    /**
     * {@inheritDoc}
     */
    public void start() {
        // Throws on a second start(), before prestart() runs, since Thread.start() cannot be
        // repeated.
        atomicStartSupport.assertNotStartedAndSetStarted();
        prestart();
        super.start();
    }

    @Override
    public void run() {
        final Logger log = getLogger();
        try {
            if (log.isDebugEnabled()) {
                log.debug("Started thread " + getName());
            }
            doRun();
        }
        catch (Throwable t) {
            // Interruption is the expected way to stop, so it is not logged as an error.
            if (!Exceptions.isCauseInterruption(t)) {
                log.error("Failure in thread " + getName(), t);
            }
        }
        finally {
            // register shutdown
            this.shutdownLatch.countDown();
            if (log.isDebugEnabled()) {
                log.debug("Thread " + getName() + " shutdown complete");
            }
        }
    }


    public boolean isStarted() {
        return atomicStartSupport.isStarted();
    }

    /**
     * Hook that runs on the caller's thread before the new thread is started.
     */
    protected void prestart() {}

    protected void assertNotStarted() {
        atomicStartSupport.assertNotStarted();
    }

    protected void assertStarted() {
        atomicStartSupport.assertStarted();
    }

    protected abstract Logger getLogger();

    /**
     * Execute the thread's activity.
     *
     * <p>
     *     Exceptions from this method are handled as follows:
     *
     *     <ul>
     *         <li>Interruptions: Treated as an expected stop;</li>
     *         <li>Other Exceptions: Logged as error.</li>
     *     </ul>
     * </p>
     *
     * @throws Exception if there are any non-recoverable failures that would prevent the thread from continuing.
     */
    protected abstract void doRun()
    throws Exception;
}
