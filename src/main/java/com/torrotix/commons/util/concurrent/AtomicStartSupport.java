package com.torrotix.commons.util.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class keeps track of the start state of an object for synchronization purposes.
 */
public class AtomicStartSupport {
    /** Atomic flag for detecting redundant starts. */
    private final AtomicBoolean atomicStarted = new AtomicBoolean();
    
    /**
     * Asserts that start has been called.
     * 
     * @throws IllegalStateException if the object has not been started
     */
    public void assertStarted() {
        // Checks the flag only; another thread may start the object right after this passes.
        if (!isStarted()) {
            throw new IllegalStateException("not started");
        }
    }

    /**
     * Asserts that start has not been called.
     * 
     * @throws IllegalStateException if the object has already been started
     */
    public void assertNotStarted() {
        if (isStarted()) {
            throw new IllegalStateException("already started");
        }
    }

    /**
     * Asserts that start has not been called and sets started state to true
     * atomically.
     * 
     * @throws IllegalStateException if the object has already been started
     */
    public void assertNotStartedAndSetStarted() {
        // The check and set are one atomic step, so exactly one caller of many gets past this.
        if (!atomicStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("already started");
        }
    }

    /**
     * @return true if start has been called otherwise false
     */
    public boolean isStarted() {
        return atomicStarted.get();
    }

}
