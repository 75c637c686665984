package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.immutable.IImmutableVector;

/**
 * A non-null view of a vector without random access.
 */
class NonNullImmutableVector<E> extends NonNullImmutableList<E> implements IImmutableVector<E> {
    private static final long serialVersionUID = 1L;

    NonNullImmutableVector(IImmutableVector<E> delegate) {
        // RandomAccess is not declared here; the subclass adds it.
        super(delegate);
    }
}
