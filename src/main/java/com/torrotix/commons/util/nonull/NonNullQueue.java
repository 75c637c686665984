/*
 * Wraps a java.util.Queue so null cannot enter it. AbstractQueue supplies add, remove, element and
 * addAll on top of offer, poll and peek, which go straight to the delegate.
 */
package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.Queue;

/**
 * AbstractQueue builds add and addAll on offer, which is checked.
 */
final class NonNullQueue<E> extends AbstractQueue<E> implements Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final Queue<E> delegate;

    NonNullQueue(Queue<E> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    @Override
    public boolean offer(E element) {
        // Checking here also covers add and addAll, which AbstractQueue builds on offer; the
        // delegate alone decides whether the element is taken.
        Check.nonNull(element, "element");
        return delegate.offer(element);
    }

    @Override
    public E poll() {
        return delegate.poll();
    }

    @Override
    public E peek() {
        return delegate.peek();
    }

    @Override
    public Iterator<E> iterator() {
        return delegate.iterator();
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
