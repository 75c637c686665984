package com.torrotix.commons.util.concurrent;

/**
 * Interface for handling rejected tasks in a {@link PoolExecutor}.
 */
public interface PoolRejectedExecutionHandler {
    /**
     * Process a rejected task.
     *
     * @param r the {@link Runnable} that was rejected
     * @param executor the {@link PoolExecutor} calling this method
     */
    void rejectedExecution(Runnable r, PoolExecutor executor);
}
