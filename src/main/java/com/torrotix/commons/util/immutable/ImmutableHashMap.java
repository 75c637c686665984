package com.torrotix.commons.util.immutable;

import com.torrotix.commons.util.Check;

import java.util.HashMap;
import java.util.Map;

/**
 * An immutable map kept by hash; key order is not kept.
 */
public final class ImmutableHashMap<K, V> extends AbstractImmutableMap<K, V> {
    private static final long serialVersionUID = 1L;

    /**
     * Gets an immutable copy of map; later changes to map do not show through it.
     */
    public static <K, V> IImmutableMap<K, V> create(Map<K, V> map) {
        // The copy cuts off the caller's map; a null map is refused, but null keys and values
        // inside it are kept.
        return new ImmutableHashMap<K, V>(new HashMap<K, V>(Check.nonNull(map, "map")));
    }

    private ImmutableHashMap(Map<K, V> map) {
        super(map);
    }

    @Override
    IImmutableMap<K, V> newInstance(Map<K, V> map) {
        // Only ever given a fresh map from copyOf or create.
        return new ImmutableHashMap<K, V>(map);
    }

    @Override
    Map<K, V> copyOf(Map<K, V> map) {
        // HashMap's copy constructor takes every entry.
        return new HashMap<K, V>(map);
    }
}
