package com.torrotix.commons.util.nonull;

import com.torrotix.commons.util.immutable.IImmutableCollection;
import com.torrotix.commons.util.immutable.IImmutableList;
import com.torrotix.commons.util.immutable.IImmutableMap;
import com.torrotix.commons.util.immutable.IImmutableSet;
import com.torrotix.commons.util.immutable.IImmutableVector;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.RandomAccess;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * A utility class of static methods for creating views of other collections.  Each view guarantees
 * that no null values may be added to the view.  To convert a regular collection into a non-null
 * collection use the #nonNullXXX(XXX) methods in this class.  The following methods convert
 * collections in the #java.util package:
 *
 * <ul>
 * <li>#nonNullCollection(Collection<T>)
 * <li>#nonNullList(List<T>)
 * <li>#nonNullSet(Set<T>)
 * <li>#nonNullSortedSet(SortedSet<T>)
 * <li>#nonNullMap(Map<K,V>)
 * <li>#nonNullSortedMap(SortedMap<K,V>)
 * <li>#nonNullQueue(Queue<T>)
 * </ul>
 *
 * In addition, these methods convert collections in the {@code com.torrotix.commons.util.immutable}
 * package:
 *
 * <ul>
 * <li>#nonNullImmutableCollection(IImmutableCollection<T>)
 * <li>#nonNullImmutableSet(IImmutableSet<T>)
 * <li>#nonNullImmutableList(IImmutableList<T>)
 * <li>#nonNullImmutableVector(IImmutableVector<T>)
 * <li>#nonNullImmutableMap(IImmutableMap<K,V>)
 * </ul>
 *
 * @see Collection
 */
public final class NonNullCollections {
    public static <T> Collection<T> nonNullCollection(Collection<T> c) {
        // A collection that is already wrapped is returned as it is, so repeated calls never stack
        // wrappers.
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullCollection<T>(c);
    }

    public static <T> List<T> nonNullList(List<T> c) {
        if (c instanceof NonNull) {
            return c;
        }
        else if (c instanceof RandomAccess) {
            return new NonNullRandomAccessList<T>(c);
        }
        else {
            return new NonNullSequentialList<T>(c);
        }
    }

    public static <T> Set<T> nonNullSet(Set<T> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullSet<T>(c);
    }

    public static <T> SortedSet<T> nonNullSortedSet(SortedSet<T> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullSortedSet<T>(c);
    }

    /**
     * The result is a view, not a copy; later changes to c show through it.
     */
    public static <K,V> Map<K,V> nonNullMap(Map<K,V> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullMap<K,V>(c);
    }

    public static <K,V> SortedMap<K,V> nonNullSortedMap(SortedMap<K,V> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullSortedMap<K,V>(c);
    }

    public static <T> Queue<T> nonNullQueue(Queue<T> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullQueue<T>(c);
    }

    public static <T> IImmutableCollection<T> nonNullImmutableCollection(IImmutableCollection<T> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullImmutableCollection<T>(c);
    }

    public static <T> IImmutableSet<T> nonNullImmutableSet(IImmutableSet<T> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullImmutableSet<T>(c);
    }

    public static <T> IImmutableList<T> nonNullImmutableList(IImmutableList<T> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullImmutableList<T>(c);
    }

    public static <T> IImmutableVector<T> nonNullImmutableVector(IImmutableVector<T> c) {
        if (c instanceof NonNull) {
            return c;
        }
        else if (c instanceof RandomAccess) {
            return new NonNullRandomAccessImmutableVector<T>(c);
        }
        else {
            return new NonNullImmutableVector<T>(c);
        }
    }

    public static <K,V> IImmutableMap<K,V> nonNullImmutableMap(IImmutableMap<K,V> c) {
        if (c instanceof NonNull) {
            return c;
        }
        return new NonNullImmutableMap<K,V>(c);
    }

    /**
     * Only static members are offered, so no instance is ever made.
     */
    private NonNullCollections() {

    }
}
