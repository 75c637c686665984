/*
 * Implements Condition without ever blocking: each wait returns at once, and the interruptible
 * ones only check and clear the thread's interrupt flag.
 */
package com.torrotix.concurrent.noop;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

@Deprecated
class NoopCondition implements Condition {
    public NoopCondition() {
    }

    @Override
    public void await() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    @Override
    public boolean await(long time, TimeUnit unit) throws InterruptedException {
        // True only above one nanosecond: 2 ns leaves 1 and gives true, 1 ns leaves 0 and gives
        // false.
        return awaitNanos(unit.toNanos(time)) > 0L;
    }

    @Override
    public long awaitNanos(long nanosTimeout) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        return nanosTimeout - 1L;
    }

    @Override
    public void awaitUninterruptibly() {
    }

    @Override
    public boolean awaitUntil(Date deadline) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        // True if the deadline is still ahead at call time; a null deadline throws
        // NullPointerException.
        return deadline.after(new Date());
    }

    @Override
    public void signal() {
    }

    @Override
    public void signalAll() {
    }

}
