package com.torrotix.commons.util.concurrent;

/**
 * A rejected execution handler for a {@link Java6ThreadPoolExecutor}.
 * The method {@link #rejectedExecution} takes a {@link Java6ThreadPoolExecutor} instead of
 * a {@link java.util.concurrent.ThreadPoolExecutor}.
 */
public interface Java6RejectedExecutionHandler {
    /**
     * Same role as RejectedExecutionHandler, but takes the Java6ThreadPoolExecutor type.
     */
    void rejectedExecution(Runnable r, Java6ThreadPoolExecutor executor);
}
