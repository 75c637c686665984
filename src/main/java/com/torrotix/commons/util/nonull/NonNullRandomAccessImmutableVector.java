package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.immutable.IImmutableVector;

import java.util.RandomAccess;

/**
 * A non-null view of a vector with random access.
 */
final class NonNullRandomAccessImmutableVector<E> extends NonNullImmutableVector<E> implements RandomAccess {
    private static final long serialVersionUID = 1L;

    NonNullRandomAccessImmutableVector(IImmutableVector<E> delegate) {
        // Only the RandomAccess marker differs; every check comes from NonNullImmutableList.
        super(delegate);
    }
}
