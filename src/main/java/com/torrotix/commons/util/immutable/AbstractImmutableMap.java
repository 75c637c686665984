package com.torrotix.commons.util.immutable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Reads go to a map that no one else holds; the mutators inherited from AbstractMap throw
 * UnsupportedOperationException, and so does every way through the entry set.
 */
abstract class AbstractImmutableMap<K, V> extends AbstractMap<K, V>
        implements IImmutableMap<K, V>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Never changed after construction; subclasses hand over a map no one else holds.
     */
    private final Map<K, V> map;

    AbstractImmutableMap(Map<K, V> map) {
        this.map = map;
    }

    /**
     * Gets a new map of this kind over a private map.
     */
    abstract IImmutableMap<K, V> newInstance(Map<K, V> map);

    /**
     * Gets a private mutable copy of the map given, of the kind this class keeps.
     */
    abstract Map<K, V> copyOf(Map<K, V> map);

    @Override
    public IImmutableMap<K, V> with(K key, V value) {
        // The entry goes into a fresh copy, so this map stays as it was; each with copies all n
        // entries.
        final Map<K, V> copy = copyOf(map);
        copy.put(key, value);
        return newInstance(copy);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // The unmodifiable view makes setValue, iterator remove and entry-set removal throw, which
        // blocks AbstractMap's remove and clear.
        return Collections.unmodifiableMap(map).entrySet();
    }

    @Override
    public V get(Object key) {
        // Goes straight to the map instead of AbstractMap's walk of the entry set.
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public int size() {
        return map.size();
    }
}
