package com.torrotix.commons.util.concurrent.noop;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * A no-op lock.
 * Locking never blocks and never excludes anyone; unlocking does nothing.
 */
public class NoopLock
    implements Lock {

    /**
     * Returns at once and ignores a pending interrupt.
     */
    @Override
    public void lock() {
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        // Like a real lock, a pending interrupt is thrown and the flag is cleared.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    @Override
    public boolean tryLock() {
        // Always succeeds, so callers always take their locked branch.
        return true;
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) {
        // The wait is never used, and an interrupt is not checked.
        return true;
    }

    /**
     * Unlocking without a lock never throws.
     */
    @Override
    public void unlock() {
    }

    @Override
    public Condition newCondition() {
        return new NoopCondition();
    }
}
