package com.torrotix.commons.util;

import java.util.Collection;

/**
 * A collection that hands out its elements one at a time.
 */
public interface Queue<T> extends Collection<T> {
    /**
     * Removes and returns the head of the queue.
     *
     * @return the head, or null if the queue is empty
     */
    T remove();
}
