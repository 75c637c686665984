package com.torrotix.commons.util.concurrent;

/**
 * Listen for a call to {@link java.util.concurrent.ThreadFactory#newThread(Runnable)}.
 */
public interface ThreadFactoryListener {
    /**
     * Called with the new, not yet started thread, on the thread that created it.
     */
    void threadCreated(Thread createdThread);
}
