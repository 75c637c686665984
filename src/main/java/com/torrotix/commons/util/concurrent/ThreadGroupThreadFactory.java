package com.torrotix.commons.util.concurrent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} that adds newly created threads to a {@link ThreadGroup}.
 */
public class ThreadGroupThreadFactory
    implements ThreadFactory {
    /** The {@link ThreadGroup} to add new threads to */
    final ThreadGroup threadGroup;

    /** Listeners for new Thread instances created by the factory. */
    private final Set<ThreadFactoryListener> listeners = Collections.synchronizedSet(new HashSet<ThreadFactoryListener>());

    /**
     * Create a new {@link ThreadGroupThreadFactory} that will add new threads to the given group.
     *
     * @param threadGroup the {@link ThreadGroup} to add new threads to
     */
    public ThreadGroupThreadFactory(final ThreadGroup threadGroup) {
        // Not checked for null; new Thread then uses the caller's group.
        this.threadGroup = threadGroup;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(threadGroup, r);

        // Iterating a synchronized set needs a lock on it, or a concurrent add could throw.
        synchronized (listeners) {
            for (ThreadFactoryListener listener : listeners) {
                listener.threadCreated(thread);
            }
        }
        return thread;
    }

    public void addThreadFactoryListener(final ThreadFactoryListener listener) {
        listeners.add(listener);
    }

    public void removeThreadFactoryListener(final ThreadFactoryListener listener) {
        listeners.remove(listener);
    }
}
