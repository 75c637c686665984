/*
 * Wraps an immutable set so a null is refused before the delegate sees it. AbstractSet builds
 * equals, hashCode and removeAll on the delegated iterator, size and contains.
 */
package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.immutable.IImmutableSet;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;

/**
 * The delegate refuses every change; a null is refused before it gets there.
 */
final class NonNullImmutableSet<E> extends AbstractSet<E> implements IImmutableSet<E>, Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final IImmutableSet<E> delegate;

    NonNullImmutableSet(IImmutableSet<E> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    @Override
    public boolean add(E element) {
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

    @Override
    public boolean contains(Object element) {
        // Handed to the delegate instead of AbstractCollection's walk over every element, so the
        // delegate's own lookup is used.
        return delegate.contains(element);
    }
}
