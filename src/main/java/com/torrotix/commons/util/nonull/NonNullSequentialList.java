/*
 * Wraps a list so that no path AbstractSequentialList builds can insert null, since each path
 * works through the wrapped list iterator.
 */
package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

/**
 * AbstractSequentialList builds every way in on the list iterator, whose add and set are checked.
 */
final class NonNullSequentialList<E> extends AbstractSequentialList<E> implements Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final List<E> delegate;

    NonNullSequentialList(List<E> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        // Each call wraps a new delegate iterator that starts at index, so get, set, add and
        // remove by index all pass its checks.
        return new NonNullListIterator<E>(delegate.listIterator(index));
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
