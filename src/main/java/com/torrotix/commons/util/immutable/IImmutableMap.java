package com.torrotix.commons.util.immutable;

import java.util.Map;

/**
 * A map whose contents never change; every mutator throws UnsupportedOperationException.
 */
public interface IImmutableMap<K, V> extends Map<K, V> {
    /**
     * Gets a new map that holds the entries of this one and the one given; this map is unchanged.
     */
    IImmutableMap<K, V> with(K key, V value);
}
