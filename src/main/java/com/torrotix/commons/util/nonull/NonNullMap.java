/*
 * Map view over a delegate that refuses null keys and values on the write paths it overrides: put,
 * setValue on entries seen through entrySet, and add on the entry set. Lookups and removal go
 * straight to the delegate. AbstractMap's putAll calls put, so bulk inserts are checked as well.
 */
package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.iterator.AbstractIterableAdapter;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NonNullMap<K, V> extends AbstractMap<K, V> implements Serializable, NonNull {
    private static final long serialVersionUID = 1L;

    private final Map<K, V> delegate;

    NonNullMap(Map<K, V> delegate) {
        this.delegate = Check.nonNull(delegate, "delegate");
    }

    @Override
    public V put(K key, V value) {
        Check.nonNull(key, "key");
        Check.nonNull(value, "value");
        return delegate.put(key, value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // Wrapping the entry set keeps add through the view under the null check; removals reach
        // the delegate through its iterator, and each entry refuses a null through setValue.
        final Set<Entry<K, V>> entries = new NonNullSet<Entry<K, V>>(delegate.entrySet());
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public boolean add(Entry<K, V> entry) {
                return entries.add(entry);
            }

            @Override
            public Iterator<Entry<K, V>> iterator() {
                return new AbstractIterableAdapter<Entry<K, V>, Entry<K, V>>(entries) {
                    @Override
                    protected Entry<K, V> adapt(final Entry<K, V> entry) {
                        return new SimpleEntry<K, V>(entry) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public V setValue(V value) {
                                // The check runs before the delegate entry is touched, so a
                                // rejected value never reaches the map; the local copy keeps
                                // getValue in step, and the delegate's previous value is returned.
                                super.setValue(Check.nonNull(value, "value"));
                                return entry.setValue(value);
                            }
                        };
                    }
                }.iterator();
            }

            @Override
            public int size() {
                return entries.size();
            }
        };
    }

    @Override
    public V get(Object key) {
        // Reads and removal need no check; passing them through uses the delegate's own lookup
        // instead of AbstractMap's scan over entrySet.
        return delegate.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return delegate.containsValue(value);
    }

    @Override
    public V remove(Object key) {
        return delegate.remove(key);
    }
}
