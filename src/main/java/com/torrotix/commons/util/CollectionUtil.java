package com.torrotix.commons.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers for copying, filtering and searching collections. Null arguments are handled per
 * method, as noted on each.
 */
public final class CollectionUtil {
    
    
    /**
     * Adapts items of one type to another.
     */
    public interface Adapter<T, X> {
        
        /**
         * Adapts X into T.
         * 
         * @param x the X object to adapt. Must not be null.
         * @return the adapted object. Will not be null. 
         */
        public T adapt(X x);
    }
    
    /**
     * Reconstructs a map
     * @param map The original map
     * @param newMap The empty map to be built
     */
    @Deprecated
    public static <K2, V2, K1 extends K2, V1 extends V2> Map<K2, V2> reconstructMap(
            Map<K1, V1> map, Map<K2, V2> newMap) {   
        // Copies every entry into newMap and returns that same newMap object. Existing keys in
        // newMap are overwritten.
        newMap.putAll(map);
        return newMap;
    }
    
    /**
     * Reconstructs a map
     * @param map The original map
     */
    public static <K, V> void reconstructMap(Map<K, V> map) {   
        // Rebuilds the map in place by clearing it and reinserting every entry. This places each
        // key again by its current hash or ordering, which matters if keys changed after
        // insertion.
        List<Map.Entry<K,V>> entries = new ArrayList<Map.Entry<K,V>>(map.size());

        for (Map.Entry<K,V> entry : map.entrySet()) {
            // Key and value are captured now, because after clear() the original entry objects may
            // no longer hold them.
            entries.add(new MapEntryClone<K,V>(entry));
        }   
        map.clear();
        // Guards against a map whose clear() did not empty it. Reinserting into such a map would
        // not rebuild anything.
        if (map.size() != 0) {
            throw new IllegalStateException("Map does not appear to implement clear() method");
        }
        for (Map.Entry<K, V> entry : entries) {
            // Reinsertion follows the map's iteration order before clear(). If two keys now count
            // as equal, the value put last wins and the map shrinks.
            map.put(entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * Detached snapshot of one entry. setValue is refused because no map backs it.
     */
    private static class MapEntryClone<K, V> implements Map.Entry<K, V> {
        private final K key;
        private final V value;

        public MapEntryClone(Map.Entry<K, V> entry) {
            this.key = entry.getKey();
            this.value = entry.getValue();
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Reconstructs a set
     * @param set The set to be reconstructed
     */
    public static <T> void reconstructSet(Set<T> set) {
        Check.nonNull(set,"set");        
        // Same clear-and-reinsert approach as reconstructMap. Elements that now count as equal
        // collapse to one on re-adding.
        List<T> elements = new ArrayList<T>(set.size());
        elements.addAll(set);
        set.clear();
        if (set.size() != 0) {
            throw new IllegalStateException("Set does not appear to implement clear() method");
        }
        set.addAll(elements);
    }
    
    
    @Deprecated
    public static <T> Collection<? super T> addAll(Collection<? super T> collection, T[] array) {
        // A null collection is rejected. A null array adds nothing and returns the collection
        // unchanged.
        if (collection == null) {
            throw new IllegalArgumentException("Collection for addAll() can not be null");
        }
        
        if (array != null) {
            Collections.addAll(collection, array);
        }
        
        return collection;
    }

    /**
     * Checks if one of the objects in the needles collection is found in the haystack collection
     * @param haystack collection
     * @param needles collection containingthe items we're searching for
     * @return true if any member of needles is contained within the haystack collection
     */
    public static boolean containsAny(Collection<?> haystack, Collection<?> needles) {
        // Null on either side means no match, not an error.
        if (haystack == null || needles == null) {
            return false;
        }

        // Stops at the first haystack item found in needles. Cost is haystack size times the cost
        // of needles.contains.
        Iterator<?> it = haystack.iterator();
        while(it.hasNext()) {
            Object item = it.next();
            if (needles.contains(item)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Removes entries in the collection that the predicate considers to be
     * smaller than or equal to value parameter. This is achieved by removing 
     * the values for which the predicate evaluates to false or zero.
     * @param <T> type of collection and predicate
     * @param collection collection to be modified
     * @param comp predicate used for comparison
     * @param value to be used in predicate call as second parameter
     * @see Collection#retainAll(Collection)
     */
    public static <T> void retainAllGreater(
            final Collection<T>     collection, 
            final Comparator<? super T>    comp, 
            final T                 value) {
        
        final Iterator<T> itr = collection.iterator();
        while (itr.hasNext()) {
            final T t = itr.next();
            // Removes t whenever value >= t, so only strictly greater elements survive. Example:
            // {1, 2, 3} with value 2 keeps {3}.
            if (comp.compare(value, t) >= 0) {
                itr.remove();
            }
        }
    }
    
    /**
     * Removes entries in the collection that the predicate considers to be
     * smaller than value parameter. This is achieved by removing 
     * the values for which the predicate evaluates to false or negative.
     * @param <T> type of collection and predicate
     * @param collection collection to be modified
     * @param comp predicate used for comparison
     * @param value to be used in predicate call as second parameter
     * @see Collection#retainAll(Collection)
     */
    public static <T> void retainAllGreaterOrEqual(
            final Collection<T>     collection, 
            final Comparator<? super T>    comp, 
            final T                 value) {
        
        final Iterator<T> itr = collection.iterator();
        while (itr.hasNext()) {
            final T t = itr.next();
            // Removes only when value > t, so equal elements stay. Example: {1, 2, 3} with value 2
            // keeps {2, 3}.
            if (comp.compare(value, t) > 0) {
                itr.remove();
            }
        }
    }
    
    /**
     * Removes entries in the collection that the predicate considers to be
     * larger than or equal to value parameter. This is achieved by removing 
     * the values for which the predicate evaluates to false or negative.
     * @param <T> type of collection and predicate
     * @param collection collection to be filtered
     * @param comp predicate used for comparison
     * @param value to be used in predicate call as second parameter
     * @see Collection#retainAll(Collection)
     */
    public static <T> void retainAllLess(
            final Collection<T>     collection, 
            final Comparator<? super T>    comp, 
            final T                 value) {
        
        // The reversed comparator turns strictly greater into strictly less. Example: {1, 2, 3}
        // with value 2 keeps {1}.
        retainAllGreater(collection, Collections.reverseOrder(comp), value);
    }
    
    /**
     * Removes entries in the collection that the predicate considers to be
     * larger than value parameter. This is achieved by removing 
     * the values for which the predicate evaluates to false or negative.
     * @param <T> type of collection and predicate
     * @param collection collection to be filtered
     * @param comp predicate used for comparison
     * @param value to be used in predicate call as second parameter
     * @see Collection#retainAll(Collection)
     */
    public static <T> void retainAllLessOrEqual(
            final Collection<T>     collection, 
            final Comparator<? super T>    comp, 
            final T                 value) {
        
        // The reversed comparator keeps elements less than or equal to value. Example: {1, 2, 3}
        // with value 2 keeps {1, 2}.
        retainAllGreaterOrEqual(collection, Collections.reverseOrder(comp), value);
    }
    
    public static <T extends Comparable<T>> void retainAllGreater(
            final Collection<T> collection, 
            final T             value) {
        
        retainAllGreater(collection, new NaturalComparator<T>(), value);
    }
    
    public static <T extends Comparable<T>> void retainAllGreaterOrEqual(
            final Collection<T>     collection, 
            final T                 value) {
        
        retainAllGreaterOrEqual(collection, new NaturalComparator<T>(), value);
    }
    
    public static <T extends Comparable<T>> void retainAllLess(
            final Collection<T>     collection, 
            final T                 value) {
        
        retainAllLess(collection, new NaturalComparator<T>(), value);
    }
    
    public static <T extends Comparable<T>> void retainAllLessOrEqual(
            final Collection<T>     collection, 
            final T                 value) {
        
        retainAllLessOrEqual(collection, new NaturalComparator<T>(), value);
    }
    
    /**
     * Performs a copy of the set.  If the set passed is
     * null an empty set is created.  Elements in the
     * set are NOT cloned however a new Set is
     * allocated and the elements are added.  It is 
     * important that the elements of the set
     * they are referencing do not change.
     * @return copy of the provided set
     */
    public static <T> Set<T> copySet(Set<? extends T> set) {
        // A HashSet copy, so the source's iteration order is not kept. copyOrderedSet keeps it.
        Set<T> result;
        if (set == null) {
            result = new HashSet<T>();
        }
        else {
            result = new HashSet<T>(set);
        }
        return result;
    }
    
    /**
     * Performs a copy of the set.  If the set passed is
     * null a null set is returned.  Elements in the
     * set are NOT cloned however a new Set is
     * allocated and the elements are added.  It is 
     * important that the elements of the set
     * they are referencing do not change.
     * @return copy of the provided set or null
     */
    public static <T> Set<T> nullableCopySet(Set<? extends T> set) {
        Set<T> result = null;
        if (set != null) {
            result = new HashSet<T>(set);
        }
        return result;
    }
    
    /**
     * Performs a copy of the set.  If the set passed is
     * null an empty immutable set is created.  Elements in the
     * set are NOT cloned however a new Set is
     * allocated and the elements are added.  It is 
     * important that the elements of the set
     * they are referencing do not change.
     * @return immutable copy of the provided set
     */
    public static <T> Set<T> immutableSet(Set<? extends T> set) {
        // Null or empty input returns the shared empty set without allocating. Every result, empty
        // or not, is unmodifiable.
        Set<T> result = Collections.emptySet();
        if (set != null) {
            if (!set.isEmpty()) {
                // Wraps a private copy, so later changes to the argument do not show through.
                result = Collections.unmodifiableSet(copySet(set));
            }
        }
        return result;
    }
    
    /**
     * Performs a copy of the set.  If the set passed is
     * null a null set is returned.  Elements in the
     * set are NOT cloned however a new Set is
     * allocated and the elements are added.  It is 
     * important that the elements of the set
     * they are referencing do not change.
     * @return immutable copy of the provided set or null
     */
    public static <T> Set<T> nullableImmutableSet(Set<? extends T> set) {
        Set<T> result = null;
        if (set != null) {
            result = immutableSet(set);
        }
        return result;
    }
    
    /**
     * Performs a copy of the set.  If the set passed is
     * null an empty ordered set is created.  Elements in the
     * set are NOT cloned however a new ordered Set is
     * allocated and the elements are added.  It is 
     * important that the elements of the set
     * they are referencing do not change.
     * @return copy of the provided set
     */
    public static <T> Set<T> copyOrderedSet(Set<? extends T> set) {
        Set<T> result;
        if (set == null) {
            result = new LinkedHashSet<T>();
        }
        else {
            // LinkedHashSet keeps the source set's iteration order.
            result = new LinkedHashSet<T>(set);
        }
        return result;
    }
    
    /**
     * Performs a copy of the set.  If the set passed is
     * null a null set is returned.  Elements in the
     * set are NOT cloned however a new ordered Set is
     * allocated and the elements are added.  It is 
     * important that the elements of the set
     * they are referencing do not change.
     * @return copy of the provided set or null
     */
    public static <T> Set<T> nullableCopyOrderedSet(Set<? extends T> set) {
        Set<T> result = null;
        if (set != null) {
            result = new LinkedHashSet<T>(set);
        }
        return result;
    }
    
    /**
     * Performs a copy of the set.  If the set passed is
     * null an empty immutable set is created.  Elements in the
     * set are NOT cloned however a new ordered Set is
     * allocated and the elements are added.  It is 
     * important that the elements of the set
     * they are referencing do not change.
     * @return immutable copy of the provided set
     */
    public static <T> Set<T> immutableOrderedSet(Set<? extends T> set) {
        Set<T> result = Collections.emptySet();
        if (set != null) {
            if (!set.isEmpty()) {
                // Copies in order before wrapping, so the result iterates in the source's order
                // and is not affected by later changes to it.
                result = Collections.unmodifiableSet(copyOrderedSet(set));
            }
        }
        return result;
    }

    /**
     * Performs a copy of the set.  If the set passed is
     * null a null set is returned.  Elements in the
     * set are NOT cloned however a new ordered Set is
     * allocated and the elements are added.  It is 
     * important that the elements of the set
     * they are referencing do not change.
     * @return immutable copy of the provided set or null
     */
    public static <T> Set<T> nullableImmutableOrderedSet(Set<? extends T> set) {
        Set<T> result = null;
        if (set != null) {
            result = immutableOrderedSet(set);
        }
        return result;
    }

    
    
    /**
     * Performs a copy of the List.  If the list passed is
     * null an empty list is created.  Elements in the
     * list are NOT cloned however a new List is
     * allocated and the elements are added.  It is 
     * important that the elements of the list
     * they are referencing do not change.
     * @return copy of the provided list
     */
    public static <T> List<T> copyList(List<? extends T> list) {
        List<T> result;
        if (list == null) {
            result = new ArrayList<T>();
        }
        else {
            // Copies element references only. Changing the copy does not change the argument.
            result = new ArrayList<T>(list);
        }
        return result;
    }
    
    /**
     * Performs a copy of the List.  If the list passed is
     * null a null list is returned.  Elements in the
     * list are NOT cloned however a new List is
     * allocated and the elements are added.  It is 
     * important that the elements of the list
     * they are referencing do not change.
     * @return copy of the provided list or null
     */
    public static <T> List<T> nullableCopyList(List<? extends T> list) {
        List<T> result = null;
        if (list != null) {
            result = new ArrayList<T>(list);
        }
        return result;
    }
    
    /**
     * Performs a copy of the list.  If the list passed is
     * null an empty immutable list is created.  Elements in the
     * list are NOT cloned however a new List is
     * allocated and the elements are added.  It is 
     * important that the elements of the list
     * they are referencing do not change.
     * @return immutable copy of the provided list
     */
    public static <T> List<T> immutableList(List<? extends T> list) {
        List<T> result = Collections.emptyList();
        if (list != null) {
            if (!list.isEmpty()) {
                // Null or empty input gives the shared empty list. Otherwise an unmodifiable view
                // of a fresh copy.
                result = Collections.unmodifiableList(copyList(list));
            }
        }
        return result;
    }
    
    /**
     * Performs a copy of the list.  If the list passed is
     * null a null list is returned.  Elements in the
     * list are NOT cloned however a new List is
     * allocated and the elements are added.  It is 
     * important that the elements of the list
     * they are referencing do not change.
     * @return immutable copy of the provided list or null
     */
    public static <T> List<T> nullableImmutableList(List<? extends T> list) {
        List<T> result = null;
        if (list != null) {
            result = immutableList(list);
        }
        return result;
    }

    
    
    /**
     * Performs a copy of the map.  If the map passed is
     * null an empty map is created.  Elements in the
     * map are NOT cloned however a new LinkedHashMap is
     * allocated and the elements are added.  It is 
     * important that the elements of the map
     * they are referencing do not change.
     * @return copy of the provided map
     */
    public static <K,V> Map<K, V> copyMap(Map<? extends K, ? extends V> map) {
        Map<K, V> result;
        if (map == null) {
            result = new LinkedHashMap<K, V>();
        }
        else {
            // LinkedHashMap keeps the source map's iteration order in the copy.
            result = new LinkedHashMap<K, V>(map);
        }
        return result;
    }
    
    /**
     * Performs a copy of the map.  If the map passed is
     * null a null map is returned.  Elements in the
     * map are NOT cloned however a new LinkedHashMap is
     * allocated and the elements are added.  It is 
     * important that the elements of the map
     * they are referencing do not change.
     * @return copy of the provided map or null
     */
    public static <K,V> Map<K, V> nullableCopyMap(Map<? extends K, ? extends V> map) {
        Map<K, V> result = null;
        if (map != null) {
            result = new LinkedHashMap<K, V>(map);
        }
        return result;
    }
    
    /**
     * Performs a copy of the map.  If the map passed is
     * null an empty immutable map is created.  Elements in the
     * map are NOT cloned however a new Map is
     * allocated and the elements are added.  It is 
     * important that the elements of the map
     * they are referencing do not change.
     * @return immutable copy of the provided map
     */
    public static <K,V> Map<K, V> immutableMap(Map<? extends K, ? extends V> map) {
        Map<K, V> result = Collections.emptyMap();
        if (map != null) {
            if (!map.isEmpty()) {
                // The copy comes from copyMap, so iteration order follows the source map.
                result = Collections.unmodifiableMap(copyMap(map));
            }
        }
        return result;
    }
    
    /**
     * Performs a copy of the map.  If the map passed is
     * null a null map is returned.  Elements in the
     * map are NOT cloned however a new LinkedHashMap is
     * allocated and the elements are added.  It is 
     * important that the elements of the map
     * they are referencing do not change.
     * @return immutable copy of the provided map or null
     */
    public static <K,V> Map<K, V> nullableImmutableMap(Map<? extends K, ? extends V> map) {
        Map<K, V> result = null;
        if (map != null) {
            result = immutableMap(map);
        }
        return result;
    }
    
    
    
    /**
     * Performs a copy of the Collection.  If the Collection passed is
     * null an empty List is created.  Elements in the
     * Collection are NOT cloned however a new List is
     * allocated and the references are copied.  It is 
     * important that the elements of the collection
     * they are referencing do not change.
     * @return copy of the provided collection
     */
    public static <T> Collection<T> copyCollection(Collection<? extends T> collection) {
        Collection<T> result;
        if (collection == null) {
            result = new ArrayList<T>();
        }
        else {
            result = new ArrayList<T>(collection);
        }
        return result;
    }
    
    /**
     * Performs a copy of the Collection.  If the Collection passed is
     * null a null list is returned.  Elements in the
     * Collection are NOT cloned however a new List is
     * allocated and the references are copied.  It is 
     * important that the elements of the collection
     * they are referencing do not change.
     * @return copy of the provided collection or null
     */
    public static <T> Collection<T> nullableCopyCollection(Collection<? extends T> collection) {
        Collection<T> result = null;
        if (collection != null) {
            result = new ArrayList<T>(collection);
        }
        return result;
    }
    
    /**
     * Performs a copy of the collection.  If the collection passed is
     * null an empty immutable list is created.  Elements in the
     * collection are NOT cloned however a new List is
     * allocated and the references are copied.  It is 
     * important that the elements of the collection
     * they are referencing do not change.
     * @return immutable copy of the provided collection
     */
    public static <T> Collection<T> immutableCollection(Collection<? extends T> collection) {
        Collection<T> result = Collections.emptyList();
        if (collection != null) {
            if (!collection.isEmpty()) {
                // The result is an unmodifiable view over a fresh ArrayList copy of the elements.
                result = Collections.unmodifiableCollection(copyCollection(collection));
            }
        }
        return result;
    }
    
    /**
        Finds an element by value.
        
        @param destCol collection being searched.
        @param val element to search for
        @return element from destCol that matches the val, or null if no match is found
    */
    public static <T> T findByValue(Collection<? extends T> destCol, T val) {
        Iterator<? extends T> i = destCol.iterator();
        while (i.hasNext()) {
            T t = i.next();
            // equals is called on the stored element, so destCol must not contain null. Returns
            // the stored instance, not val, which matters when equal objects differ in identity.
            if (t.equals(val)) {
                return t;
            }
        }
        return null;
    }
    
    /**
       Removes all elements from destCol that have a value included in exclCol.
       
       @param destCol collection from which to remove elements.
       @param exclCol collection containing values of elements to remove.
    */
    public static <T> Collection<? extends T> removeAllByValue(Collection<? extends T> destCol, Collection<? extends T> exclCol) {
        // Each value in exclCol removes at most one matching element. Duplicates in destCol
        // survive unless exclCol repeats the value the same number of times. destCol is modified
        // and returned.
        Iterator<? extends T> i = exclCol.iterator();
        while (i.hasNext()) {
            T t = i.next();
            T res = findByValue(destCol, t);
            if (res != null) {
                destCol.remove(res);
            }
        }
        return destCol;
    }
    
    /**
     * Performs a copy of the collection.  If the collection passed is
     * null a null collection is returned.  Elements in the
     * collection are NOT cloned however a new List is
     * allocated and the elements are added.  It is 
     * important that the elements of the collection
     * they are referencing do not change.
     * @return immutable copy of the provided collection or null
     */
    public static <T> Collection<T> nullableImmutableCollection(Collection<? extends T> collection) {
        Collection<T> result = null;
        if (collection != null) {
            result = immutableCollection(collection);
        }
        return result;
    }
    
    
    /**
     * Raw identity adapter used by findElement(list, element). It returns its argument unchanged,
     * so matching uses the list elements' own equals.
     */
    private static final Adapter selfAdapter = new Adapter() {
        public Object adapt(Object x) {
            return x;
        }
    };
    
    /**
     * Returns the found element at the given index. If anything goes wrong, like an index not in range for the list
     * or the list is null or empty, this will return null. Will also return null if the found element is null.
     * 
     * @param list list that may or may not have a matching index
     * @param index number desires as an elements position
     * 
     * @return element at the given index or null
     */
    public static <T> T safeGetElement(List<? extends T> list, int index) {
        // Null list, empty list, negative index and out-of-range index all give null. A stored
        // null also gives null, so callers cannot tell these cases apart.
        if (list == null || list.size() == 0 || index < 0) {
            return null;
        }
        else if (index >= list.size()) {
            return null;
        }
        else {
            return list.get(index);
        }
    }
    
    /**
     * Find the element in the list that is equal to the given element. Will return -1 if not found, and
     * if found will return 0 or higher depending on the position of the item in the list.
     * 
     * @param list list to search
     * @param element to match
     * @return the position in the list, or -1 if not found
     */
    public static <T> int findElement(List<? extends T> list, T element) {
        return findElement(list, selfAdapter, element);
    }
    
    /**
     * Find the element in the list that is equal to the given element. Will return -1 if not found, and
     * if found will return 0 or higher depending on the position of the item in the list.
     * 
     * @param <T> element type to match with the adapted list
     * @param <X> list type that needs to adapt to an element in order to compare
     * @param list list to search
     * @param adapter adapter to map an item in the list to a different type
     * @param element to match
     * @return the position in the list, or -1 if not found
     */
    public static <T, X> int findElement(List<? extends X> list, Adapter<T, X> adapter, T element) {
        if (list == null) {
            return -1;
        }
        int index = 0;
        // A null search element matches the first null entry. equals cannot be called on null.
        if (element == null) {
            for (X listEl : list) {
                if (listEl == null) {
                    break;
                }
                ++index;
            }
        }
        else {
            for (X listEl : list) {
                // Null entries are skipped when searching for a non-null element. The adapter must
                // return a non-null value for non-null input, since equals is called on its
                // result.
                if (listEl != null && adapter.adapt(listEl).equals(element)) {
                    break;
                }
                ++index;
            }
        }
        // Both loops break at the first match. With no match, index reaches list.size() and
        // becomes -1. Example: searching [a, b] for c ends with index 2, giving -1.
        return (index == list.size()) ? -1 : index;
    }
    
    /**
     * Returns true if the list is null or empty. Clearer to use this method than
     * the equivalent boolean gymnastics.
     * 
     * @param collection collection to size and determine whether it is null or empty
     * @return true if null or empty, false otherwise
     */
    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
    
    private CollectionUtil() {
        // Do nothing, not meant to instantiate this class
    }
}
