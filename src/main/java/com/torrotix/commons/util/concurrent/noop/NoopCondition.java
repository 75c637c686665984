package com.torrotix.commons.util.concurrent.noop;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * A no-op condition.
 * Awaiting returns immediately without blocking; signalling does nothing.
 */
class NoopCondition
    implements Condition {
    
    /**
     * Create an instance.
     */
    public NoopCondition() {
    }
    
    /* (non-Javadoc)
     * @see java.util.concurrent.locks.Condition#await()
     */
    @Override
    public void await() throws InterruptedException {
        // Like a real await, a pending interrupt is thrown and the flag is cleared.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }
    
    /* (non-Javadoc)
     * @see java.util.concurrent.locks.Condition#await(long, java.util.concurrent.TimeUnit)
     */
    @Override
    public boolean await(long time, TimeUnit unit)
    throws InterruptedException {
        // A positive timeout reports true; zero or negative reports false, as a timed-out wait
        // would.
        return awaitNanos(unit.toNanos(time)) > 0L;
    }
    
    /* (non-Javadoc)
     * @see java.util.concurrent.locks.Condition#awaitNanos(long)
     */
    @Override
    public long awaitNanos(long nanosTimeout) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        
        // Reports slightly less time left, so loops that re-wait on the returned value keep
        // counting down and end. For example 5 gives 4, and 1 gives 0 which means timed out.
        return nanosTimeout - 1L;
    }
    
    /* (non-Javadoc)
     * @see java.util.concurrent.locks.Condition#awaitUninterruptibly()
     */
    @Override
    public void awaitUninterruptibly() {
    }
    
    /* (non-Javadoc)
     * @see java.util.concurrent.locks.Condition#awaitUntil(java.util.Date)
     */
    @Override
    public boolean awaitUntil(Date deadline) throws InterruptedException {
        // this simulates waiting, but does not harm anything.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        
        // Returns at once, so the deadline has elapsed only if it already had.
        return deadline.after(new Date());
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.locks.Condition#signal()
     */
    @Override
    public void signal() {
        // nothing to do.
    }
    
    /* (non-Javadoc)
     * @see java.util.concurrent.locks.Condition#signalAll()
     */
    @Override
    public void signalAll() {
        // nothing to do.
    }
}
