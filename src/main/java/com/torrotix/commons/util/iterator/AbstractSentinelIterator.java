package com.torrotix.commons.util.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Utility base class for creating {@link Iterator}s with less boiler plate.
 * To use this class simply override the nextItem() method to do your iterator logic.
 * Overriding the sentinel() and isSentinel() can also be done if a bad item can be represented.
 * @param <T>
 */
public abstract class AbstractSentinelIterator<T>
    implements Iterator<T> {

    /** should never use the item member outside of the iterator methods */
    private T item;


    protected AbstractSentinelIterator() {
        // item starts as the sentinel, so the first hasNext() or next() is what calls nextItem().
        item = sentinel();
    }


    /**
     * {@inheritDoc}
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        // A sentinel in item means nothing is buffered, so the next element is fetched and held
        // until next() takes it.
        if (isSentinel(item)) {
            item = nextItem();
        }
        // Repeated hasNext() calls fetch at most once, because a fetched element stays in item
        // until next() consumes it.
        return !isSentinel(item);
    }

    /**
     * {@inheritDoc}
     * @see java.util.Iterator#next()
     */
    public T next() {
        T result = item;
        // item is reset before the buffered value is returned, so the same element is never handed
        // out twice.
        item = sentinel();

        // next() without a prior hasNext() fetches directly, and a sentinel from nextItem() means
        // the iteration is exhausted.
        if (isSentinel(result)) {
            result = nextItem();
            if (isSentinel(result)) {
                throw new NoSuchElementException();
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        // Removal is unsupported, because with look-ahead buffering the source may already be past
        // the last returned element.
        throw new UnsupportedOperationException();
    }


    /**
     * Subclasses must implement this to contain the logic for the iterator.
     * This will be called only when needed and only once for each element of the iterator.
     *
     * @return the next element of the iterator or the sentinel value (normally null) indicating the end of the iterator.
     */
    protected abstract T nextItem();


    /**
     * Used to indicate that there is no next item of the iteration.
     * This value must be detectable with {@link #isSentinel(Object)}
     *
     * @return a value to indicate the end of iteration.
     */
    protected T sentinel() {
        return null;
    }


    /**
     * Used to identify that an value returned by nextItem() represents the end of iteration.
     * @param item the value to check
     * @return true iff. item represents the end of iteration.
     */
    protected boolean isSentinel(T item) {
        // Because null is the default sentinel, a nextItem() that returns null ends iteration, so
        // null elements cannot be produced.
        return item == null;
    }
}
