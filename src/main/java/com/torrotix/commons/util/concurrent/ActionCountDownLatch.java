package com.torrotix.commons.util.concurrent;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.concurrent.once.RunOnce;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A CountDownLatch decorated with a one-shot action task, which is executed when the
 * count of the latch is decremented to 0 by {@link #countDown()}. The action is executed
 * only <b>once</b>, and the {@code await} methods return only after the action has
 * completed.
 */
public class ActionCountDownLatch
    extends CountDownLatch {

    /** The action latch. */
    private final CountDownLatch onZeroActionLatch = new CountDownLatch(1);

    /** RunOnce for the action. */
    private final RunOnce onZeroActionOnce;

    /**
     * Constructor.
     *
     * @param count the number of counts to initialize the latch with
     * @param onZeroAction the action to execute when count reaches 0
     */
    public ActionCountDownLatch(int count, final Runnable onZeroAction) {
        // The action runs once when the count reaches zero. await() returns only after the action
        // finishes.
        super(count);

        // Fails fast on a null action, before it is captured by the RunOnce.
        Check.nonNull(onZeroAction, "onZeroAction");

        // RunOnce keeps the action from running twice when several threads see a zero count.
        onZeroActionOnce = new RunOnce() {
            @Override
            protected void doRun() {
                try {
                    onZeroAction.run();
                } finally {
                    // this is the only time the onZeroAction latch is decremented
                    onZeroActionLatch.countDown();
                }
            }
        };
    }

    @Override
    public void countDown() {
        super.countDown();

        // Extra calls after zero still pass here; RunOnce makes them no-ops.
        if (getCount() == 0) {
            onZeroActionOnce.run();
        }
    }

    @Override
    public void await()
    throws InterruptedException {
        super.await();
        // Waits also for the action to finish, not only for the count to reach zero.
        onZeroActionLatch.await();
    }

    @Override
    public boolean await(long timeout, TimeUnit unit)
    throws InterruptedException {
        // this time capture does not have to be super-precise
        long startTime = System.nanoTime();

        boolean signalled = super.await(timeout, unit);

        if (signalled) {
            // reduce timeout for the action specified
            long waitTime = System.nanoTime() - startTime;
            // Time spent on the count is taken off the budget, e.g. timeout 5 s with 2 s used
            // leaves 3 s for the action. A spent budget still answers true once the action is done.
            long newTimeout = unit.toNanos(timeout) - waitTime;
            signalled = onZeroActionLatch.await(newTimeout, TimeUnit.NANOSECONDS);
        }

        return signalled;
    }
}
