/*
 * Lets a rejected task reach a handler typed to this pool. The Java6 constructor adapts its
 * handler into a PoolRejectedExecutionHandler, and the second constructor adapts that into the
 * plain RejectedExecutionHandler the superclass takes. Each adapter casts the executor back to
 * this class, which holds because the superclass passes itself to its handler.
 */
package com.torrotix.commons.util.concurrent;

import com.torrotix.commons.util.Check;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool executor that hands each rejected task, with itself, to a
 * {@link Java6RejectedExecutionHandler} or a {@link PoolRejectedExecutionHandler}.
 */
public class Java6ThreadPoolExecutor
extends ThreadPoolExecutor
implements PoolExecutor {

    public Java6ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                   BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                                   final Java6RejectedExecutionHandler handler) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory,
             new PoolRejectedExecutionHandler() {
                 @Override
                 public void rejectedExecution(Runnable r, PoolExecutor executor) {
                     handler.rejectedExecution(r, (Java6ThreadPoolExecutor) executor);
                 }
             });
        // The null check can only follow the this call. A null handler is caught here rather than
        // surfacing as a NullPointerException at the first rejection.
        Check.nonNull(handler, "handler");
    }

    public Java6ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                   BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                                   final PoolRejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory,
              new RejectedExecutionHandler() {
                  @Override
                  public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                      handler.rejectedExecution(r, (Java6ThreadPoolExecutor) executor);
                  }
              });
        // The check can only follow super, and the anonymous handler handed up is never null. A
        // null handler would otherwise surface only when a task is first rejected.
        Check.nonNull(handler, "handler");
    }
}
