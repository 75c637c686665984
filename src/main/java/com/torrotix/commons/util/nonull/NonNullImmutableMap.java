package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.immutable.IImmutableMap;

/**
 * The delegate refuses every change; with() refuses a null key or value and wraps the new map.
 */
final class NonNullImmutableMap<K, V> extends NonNullMap<K, V> implements IImmutableMap<K, V> {
    private static final long serialVersionUID = 1L;

    private final IImmutableMap<K, V> delegate;

    NonNullImmutableMap(IImmutableMap<K, V> delegate) {
        super(delegate);
        // Kept with its immutable type so with() can be called; the superclass holds the same
        // object for reads.
        this.delegate = delegate;
    }

    @Override
    public IImmutableMap<K, V> with(K key, V value) {
        Check.nonNull(key, "key");
        Check.nonNull(value, "value");
        // The new map is wrapped again, so nulls stay refused along a chain of with calls.
        return new NonNullImmutableMap<K, V>(delegate.with(key, value));
    }
}
