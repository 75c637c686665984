/*
 * Set view whose add checks for null before passing the element to the delegate; iteration, size
 * and iterator removal act on the delegate, and the inherited addAll routes through add, so bulk
 * additions stay checked.
 */
package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

final class NonNullSet<E> extends AbstractSet<E> implements Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final Set<E> delegate;

    NonNullSet(Set<E> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    public boolean add(E element) {
        Check.nonNull(element, "element");
        return delegate.add(element);
    }

    public Iterator<E> iterator() {
        return delegate.iterator();
    }

    public int size() {
        return delegate.size();
    }
}
