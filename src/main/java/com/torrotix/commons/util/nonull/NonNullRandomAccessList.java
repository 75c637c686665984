package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * Every way in (add, addAll, set, and the list iterator and sub-lists that AbstractList builds on
 * them) goes through the checked set and add below.
 */
final class NonNullRandomAccessList<E> extends AbstractList<E> implements RandomAccess, Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final List<E> delegate;

    NonNullRandomAccessList(List<E> delegate) {
        // The delegate is not copied; changes made to it directly skip these checks.
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    @Override
    public E get(int index) {
        return delegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        // Checked before the delegate is touched, so a refused null leaves the list unchanged.
        Check.nonNull(element, "element");
        return delegate.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        Check.nonNull(element, "element");
        delegate.add(index, element);
    }

    @Override
    public E remove(int index) {
        // remove takes no value, so it passes straight on; AbstractList's own version would throw.
        return delegate.remove(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
