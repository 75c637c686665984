/*
 * Runs each task on a new thread from the supplied factory, never reusing threads. execute wraps
 * the task in ActiveRunnable and records the thread before starting it; when the task ends,
 * completeThreadShutdown undoes that record. Once shutdown has been requested and the active count
 * is zero, terminate marks termination and opens the latch that awaitTermination waits on.
 */
package com.torrotix.commons.util.concurrent;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.ConcurrentHashSet;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NonPoolingExecutorService
    extends AbstractExecutorService {

    /**
     * Counts the shared latch down when the delegate returns or throws, so a latch sized to the
     * number of wrapped calls opens after all of them finish.
     */
    static final class InvokeAllCallable<V>
        implements Callable<V> {

        private final CountDownLatch latch;

        private final Callable<V> delegate;

        InvokeAllCallable(final CountDownLatch latch,
                          final Callable<V> delegate) {
            this.latch = Check.nonNull(latch, "latch");
            this.delegate = Check.nonNull(delegate, "delegate");
        }

        @Override
        public V call()
        throws Exception {
            try {
                return this.delegate.call();
            } finally {
                this.latch.countDown();
            }
        }
    }

    /**
     * Tasks accepted whose threads have not finished; termination waits for this to reach zero.
     */
    private final AtomicInteger activeThreadCount = new AtomicInteger();

    private final Set<Thread> activeThreads = new ConcurrentHashSet<Thread>();

    /**
     * Count of one, opened only by terminate().
     */
    private final CountDownLatch terminationLatch = new CountDownLatch(1);

    private final ThreadFactory threadFactory;

    /**
     * Volatile so task threads see the flag set by shutdown() without locking.
     */
    private volatile boolean shutdown;

    private volatile boolean terminated;

    public NonPoolingExecutorService() {
        this(Executors.defaultThreadFactory());
    }

    public NonPoolingExecutorService(final ThreadFactory threadFactory) {
        this.threadFactory = Check.nonNull(threadFactory, "threadFactory");
    }

    @Override
    public boolean awaitTermination(final long timeout,
                                    final TimeUnit unit)
    throws InterruptedException {
        // Returns false on timeout; without shutdown() the latch never opens.
        return this.terminationLatch.await(timeout, unit);
    }

    @Override
    public boolean isShutdown() {
        return this.shutdown;
    }

    @Override
    public boolean isTerminated() {
        return this.terminated;
    }

    @Override
    public void shutdown() {
        this.shutdown = true;
        // No running task remains to bring the count to zero later, so termination happens here.
        if (this.activeThreadCount.get() == 0) {
            terminate();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Threads are only interrupted; the list is empty since tasks are never queued.
        shutdown();
        for (Thread thread : this.activeThreads) {
            thread.interrupt();
        }
        return Collections.emptyList();
    }

    @Override
    public void execute(final Runnable command) {
        if (this.shutdown) {
            throw new RejectedExecutionException("Pool is shut down.");
        }
        // Count and set are updated before start() so the task's thread cannot decrement before
        // incrementing.
        Thread thread = this.threadFactory.newThread(new ActiveRunnable(command));
        this.activeThreadCount.getAndIncrement();
        this.activeThreads.add(thread);
        thread.start();
    }

    private void completeThreadShutdown(final Thread thread) {
        this.activeThreads.remove(thread);
        // E.g. two tasks running at shutdown(): the first to finish leaves 1, the second leaves 0
        // and terminates.
        int count = this.activeThreadCount.decrementAndGet();
        if (this.shutdown && (count == 0)) {
            terminate();
        }
    }

    private void terminate() {
        this.terminated = true;
        this.terminationLatch.countDown();
    }

    private final class ActiveRunnable
        implements Runnable {

        private final Runnable delegate;

        ActiveRunnable(final Runnable delegate) {
            this.delegate = Check.nonNull(delegate, "delegate");
        }

        @Override
        public void run() {
            try {
                // Runs even when shutdown came after execute accepted the task.
                this.delegate.run();
            } finally {
                completeThreadShutdown(Thread.currentThread());
            }
        }
    }
}
