/*
 * Forwards every list iterator call to the delegate and checks only add and set, the two that
 * bring an element in. NonNullSequentialList hands this out, so each insertion through its list
 * iterator is checked.
 */
package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;

import java.util.ListIterator;

/**
 * A list iterator that refuses null through add and set; everything else goes to the delegate.
 */
final class NonNullListIterator<E> implements ListIterator<E> {
    private final ListIterator<E> delegate;

    NonNullListIterator(ListIterator<E> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    @Override
    public void add(E element) {
        // Checked before delegating, so a null leaves the delegate and its cursor unchanged.
        Check.nonNull(element, "element");
        delegate.add(element);
    }

    @Override
    public void set(E element) {
        Check.nonNull(element, "element");
        delegate.set(element);
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public E next() {
        return delegate.next();
    }

    @Override
    public boolean hasPrevious() {
        return delegate.hasPrevious();
    }

    @Override
    public E previous() {
        return delegate.previous();
    }

    @Override
    public int nextIndex() {
        return delegate.nextIndex();
    }

    @Override
    public int previousIndex() {
        return delegate.previousIndex();
    }

    @Override
    public void remove() {
        // Removal brings no element in, so it needs no check.
        delegate.remove();
    }
}
