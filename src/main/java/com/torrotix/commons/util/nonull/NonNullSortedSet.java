package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * Sorted set that refuses null elements on add and hands every other call to the delegate it
 * wraps.
 */
final class NonNullSortedSet<E> extends AbstractSet<E> implements SortedSet<E>, Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final SortedSet<E> delegate;

    NonNullSortedSet(SortedSet<E> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    @Override
    public boolean add(E element) {
        // A null is refused here, before the delegate sees it, so a refused add leaves the set
        // unchanged.
        Check.nonNull(element, "element");
        return delegate.add(element);
    }

    @Override
    public Iterator<E> iterator() {
        return delegate.iterator();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    /**
     * Lookups and removals go to the delegate, so they find elements by its comparator.
     */
    @Override
    public boolean contains(Object element) {
        return delegate.contains(element);
    }

    @Override
    public boolean remove(Object element) {
        return delegate.remove(element);
    }

    @Override
    public Comparator<? super E> comparator() {
        return delegate.comparator();
    }

    @Override
    public E first() {
        return delegate.first();
    }

    @Override
    public E last() {
        return delegate.last();
    }

    @Override
    public SortedSet<E> headSet(E toElement) {
        // Range views are wrapped again so that adds through them refuse null too, while they
        // still read and write the same delegate.
        return new NonNullSortedSet<E>(delegate.headSet(toElement));
    }

    @Override
    public SortedSet<E> tailSet(E fromElement) {
        return new NonNullSortedSet<E>(delegate.tailSet(fromElement));
    }

    @Override
    public SortedSet<E> subSet(E fromElement, E toElement) {
        return new NonNullSortedSet<E>(delegate.subSet(fromElement, toElement));
    }
}
