/*
 * Wraps a collection so additions pass a null check before reaching the delegate; iteration and
 * size read the delegate directly, and the inherited addAll routes through add, so bulk additions
 * keep the check.
 */
package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

final class NonNullCollection<E> extends AbstractCollection<E> implements Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final Collection<E> delegate;

    NonNullCollection(Collection<E> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    public boolean add(E element) {
        Check.nonNull(element,"element");
        return delegate.add(element);
    }

    public Iterator<E> iterator() {
        return delegate.iterator();
    }

    public int size() {
        return delegate.size();
    }
}
