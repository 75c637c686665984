package com.torrotix.commons.util.concurrent.once;

/**
 * A runnable that only executes once.
 */
public abstract class RunOnce
    implements Runnable {
    
    /**
     * If it is known if anyone has ran yet.
     */
    private volatile boolean executed;
    
    
    /**
     * Constructs a new {@code RunOnce}.
     */
    protected RunOnce() {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // The volatile read skips the lock once the run has been claimed.
        if (! executed) {
            boolean shouldRun = false;
            synchronized (this) {
                if (! executed) {
                    shouldRun = true;
                    // Marked before doRun, so doRun is never retried even if it throws; other
                    // callers return at once without waiting for it to finish.
                    executed = true;
                }
            }
            if (shouldRun) {
                doRun();
            }
        }
    }
    
    /**
     * This method contains the logic for which it implements an execute-once
     * pattern.
     */
    protected abstract void doRun();
}
