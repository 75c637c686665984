package com.torrotix.commons.util.immutable;

import com.torrotix.commons.util.Check;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An immutable map whose keys are ordered, and found, by a comparator.
 */
public final class ImmutableTreeMap<K, V> extends AbstractImmutableMap<K, V> {
    private static final long serialVersionUID = 1L;

    /**
     * Gets an empty map ordered by comparator; entries come in through {@link #with}.
     */
    public static <K, V> IImmutableMap<K, V> empty(Comparator<? super K> comparator) {
        // Lookup uses the comparator, not equals, so keys the comparator calls equal are one key.
        return new ImmutableTreeMap<K, V>(new TreeMap<K, V>(Check.nonNull(comparator, "comparator")));
    }

    /**
     * Only a SortedMap comes in, so the casts below hold.
     */
    private ImmutableTreeMap(SortedMap<K, V> map) {
        super(map);
    }

    @Override
    IImmutableMap<K, V> newInstance(Map<K, V> map) {
        // The cast holds because copyOf always gives a TreeMap.
        return new ImmutableTreeMap<K, V>((SortedMap<K, V>) map);
    }

    @Override
    Map<K, V> copyOf(Map<K, V> map) {
        // The SortedMap constructor keeps the comparator.
        return new TreeMap<K, V>((SortedMap<K, V>) map);
    }
}
