/*
 * Adds the SortedMap methods to NonNullMap by forwarding to the same delegate it was built with.
 * The ordering and end-key queries pass straight through, while each range view is wrapped again
 * so puts through it are checked.
 */
package com.torrotix.commons.util.nonull;

import java.util.Comparator;
import java.util.SortedMap;

/**
 * Puts are checked by NonNullMap; the sorted views come back wrapped.
 */
final class NonNullSortedMap<K, V> extends NonNullMap<K, V> implements SortedMap<K, V> {
    private static final long serialVersionUID = 1L;

    private final SortedMap<K, V> delegate;

    NonNullSortedMap(SortedMap<K, V> delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public Comparator<? super K> comparator() {
        return delegate.comparator();
    }

    @Override
    public K firstKey() {
        return delegate.firstKey();
    }

    @Override
    public K lastKey() {
        return delegate.lastKey();
    }

    @Override
    public SortedMap<K, V> headMap(K toKey) {
        // A range view shares the delegate's entries, so wrapping it stops a put through the view
        // from adding a null to the shared map.
        return new NonNullSortedMap<K, V>(delegate.headMap(toKey));
    }

    @Override
    public SortedMap<K, V> tailMap(K fromKey) {
        return new NonNullSortedMap<K, V>(delegate.tailMap(fromKey));
    }

    @Override
    public SortedMap<K, V> subMap(K fromKey, K toKey) {
        return new NonNullSortedMap<K, V>(delegate.subMap(fromKey, toKey));
    }
}
