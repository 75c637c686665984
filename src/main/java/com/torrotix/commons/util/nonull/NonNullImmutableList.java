package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.immutable.IImmutableList;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;

/**
 * The delegate refuses every change; a null is refused before it gets there. AbstractList builds
 * add, addAll, the list iterator and sub-lists on the checked set and add below.
 */
class NonNullImmutableList<E> extends AbstractList<E> implements IImmutableList<E>, Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final IImmutableList<E> delegate;

    NonNullImmutableList(IImmutableList<E> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    @Override
    public E get(int index) {
        // Reads go straight through, so a null already in the delegate is returned as it is.
        return delegate.get(index);
    }

    @Override
    public E set(int index, E element) {
        // set and add are the only ways AbstractList puts a value in, so these two checks cover
        // every write.
        Check.nonNull(element, "element");
        return delegate.set(index, element);
    }

    /**
     * remove(int) is not overridden, so AbstractList's own version throws
     * UnsupportedOperationException without reaching the delegate.
     */
    @Override
    public void add(int index, E element) {
        Check.nonNull(element, "element");
        delegate.add(index, element);
    }

    /**
     * The delegate's own iterator, so a list without random access is walked in one pass.
     */
    @Override
    public Iterator<E> iterator() {
        return delegate.iterator();
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
