/*
 * Keeps a set as the keys of a ConcurrentHashMap whose values are all Boolean.TRUE, so each
 * operation is one map call and shares the map's thread safety; AbstractSet builds equals,
 * hashCode and removeAll on these methods.
 */
package com.torrotix.commons.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe set backed by a ConcurrentHashMap; its iterator is weakly consistent and never
 * throws ConcurrentModificationException.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ConcurrentHashMap<E, Boolean> map = new ConcurrentHashMap<E, Boolean>();

    @Override
    public boolean add(E element) {
        // put returns null only when the key was absent, so this is true just for a new element; a
        // null element throws NullPointerException, as the map refuses null keys.
        return map.put(element, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object element) {
        return map.remove(element) != null;
    }

    @Override
    public boolean contains(Object element) {
        return map.containsKey(element);
    }

    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
