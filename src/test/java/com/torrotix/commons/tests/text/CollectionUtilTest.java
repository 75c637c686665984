/*
 * Checks the copy, filter, search and rehash helpers of CollectionUtil by feeding them small
 * hand-built collections and comparing the results by content. The copy forms come from one data
 * provider. Each of its rows pairs a method reference with a source and with flags for null
 * handling, mutability and order, and a single test probes every row the same way. Two private
 * helpers support this: mutable() tries an insertion, and contents() flattens a map or collection
 * into a list.
 */
package com.torrotix.commons.tests.text;

import static org.testng.Assert.*;

import com.torrotix.commons.util.CollectionUtil;
import java.util.*;
import java.util.function.Function;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class CollectionUtilTest {

    /**
     * Wraps the array in an ArrayList, because Arrays.asList alone gives a fixed-size list that
     * the tests could not add to or remove from.
     */
    private static <T> List<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * Probes mutability by inserting 99, so a mutable argument is changed by the call; a caller
     * that keeps using the object must remove 99 afterwards.
     */
    private static boolean mutable(Object o) {
        try {
            if (o instanceof Map) {
                ((Map<Object, Object>) o).put(99, 99);
            } else {
                ((Collection<Object>) o).add(99);
            }
            return true;
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    private static List<Object> contents(Object o) {
        // Maps are flattened to their entries so that keys and values both count, and iteration
        // order is kept.
        return new ArrayList<Object>(o instanceof Map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o);
    }

    @Test
    public void copyIsDetachedAndImmutableCopyRefusesChange() {
        Set<String> src = new HashSet<String>(list("a", "b"));
        Set<String> copy = CollectionUtil.copySet(src);
        Set<String> frozen = CollectionUtil.immutableSet(src);
        src.add("c");
        assertEquals(copy, new HashSet<String>(list("a", "b")));
        assertEquals(frozen, copy);
        assertFalse(mutable(frozen));
        assertTrue(mutable(copy));
    }

    @DataProvider
    public Object[][] copies() {
        // The insertion order 30, 1, 17 is not sorted, so an order-preserving set copy can be told
        // apart from one that reorders.
        Set<Integer> set = new LinkedHashSet<Integer>(list(30, 1, 17));
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        map.put(30, "x");
        map.put(1, "y");
        map.put(17, "z");
        List<Integer> lst = list(30, 1, 17, 1);
        // An ArrayDeque is neither a List nor a Set, so the collection forms receive a plain
        // Collection.
        Collection<Integer> col = new ArrayDeque<Integer>(lst);
        return new Object[][] {
                { (Function<Set<Integer>, Object>) CollectionUtil::copySet, set, false, true, false },
                { (Function<Set<Integer>, Object>) CollectionUtil::nullableCopySet, set, true, true, false },
                { (Function<Set<Integer>, Object>) CollectionUtil::immutableSet, set, false, false, false },
                { (Function<Set<Integer>, Object>) CollectionUtil::nullableImmutableSet, set, true, false, false },
                { (Function<Set<Integer>, Object>) CollectionUtil::copyOrderedSet, set, false, true, true },
                { (Function<Set<Integer>, Object>) CollectionUtil::nullableCopyOrderedSet, set, true, true, true },
                { (Function<Set<Integer>, Object>) CollectionUtil::immutableOrderedSet, set, false, false, true },
                { (Function<Set<Integer>, Object>) CollectionUtil::nullableImmutableOrderedSet, set, true, false, true },
                { (Function<List<Integer>, Object>) CollectionUtil::copyList, lst, false, true, true },
                { (Function<List<Integer>, Object>) CollectionUtil::nullableCopyList, lst, true, true, true },
                { (Function<List<Integer>, Object>) CollectionUtil::immutableList, lst, false, false, true },
                { (Function<List<Integer>, Object>) CollectionUtil::nullableImmutableList, lst, true, false, true },
                { (Function<Map<Integer, String>, Object>) CollectionUtil::copyMap, map, false, true, true },
                { (Function<Map<Integer, String>, Object>) CollectionUtil::nullableCopyMap, map, true, true, true },
                { (Function<Map<Integer, String>, Object>) CollectionUtil::immutableMap, map, false, false, true },
                { (Function<Map<Integer, String>, Object>) CollectionUtil::nullableImmutableMap, map, true, false, true },
                { (Function<Collection<Integer>, Object>) CollectionUtil::copyCollection, col, false, true, true },
                { (Function<Collection<Integer>, Object>) CollectionUtil::nullableCopyCollection, col, true, true, true },
                { (Function<Collection<Integer>, Object>) CollectionUtil::immutableCollection, col, false, false, true },
                { (Function<Collection<Integer>, Object>) CollectionUtil::nullableImmutableCollection, col, true, false, true } };
    }

    @Test(dataProvider = "copies")
    public void copyForms(Function<Object, Object> fn, Object src, boolean nullable, boolean canChange, boolean ordered) {
        // For null input, nullable forms must return null; the others must return an empty result
        // that is as mutable as their non-empty results.
        Object none = fn.apply(null);
        if (nullable) {
            assertNull(none);
        } else {
            assertTrue(contents(none).isEmpty());
            assertEquals(mutable(none), canChange);
        }
        // The empty source is picked by the source's type; the ArrayDeque row falls through to an
        // ArrayList.
        Object empty = fn.apply(src instanceof Map ? new HashMap<Object, Object>() : src instanceof Set
                ? new HashSet<Object>() : new ArrayList<Object>());
        assertTrue(contents(empty).isEmpty());
        assertEquals(mutable(empty), canChange);
        Object copy = fn.apply(src);
        assertNotSame(copy, src);
        List<Object> expected = contents(src);
        if (ordered) {
            assertEquals(contents(copy), expected);
        } else {
            assertEquals(new HashSet<Object>(contents(copy)), new HashSet<Object>(expected));
        }
        assertEquals(mutable(copy), canChange);
        // A second copy is taken, and then mutable(src) adds 99 to the shared source; the copy's
        // size must not change, which shows it does not follow the source.
        Object again = fn.apply(src);
        mutable(src);
        try {
            assertEquals(contents(again).size(), expected.size());
        } finally {
            // Removing 99 again lets the later rows see the original source; the cast to
            // Collection selects remove(Object), so a list loses the value 99 rather than the
            // element at index 99.
            if (src instanceof Map) {
                ((Map<?, ?>) src).remove(99);
            } else {
                ((Collection<?>) src).remove(99);
            }
        }
    }

    @DataProvider
    public Object[][] filters() {
        Comparator<Integer> rev = Collections.reverseOrder();
        // With l = [1, 2, 3, 2] and v = 2, the kept elements stay in list order with their
        // duplicates; the reverse comparator swaps greater and less, so G with rev keeps [1].
        return new Object[][] { { "G", null, list(3) }, { "GE", null, list(2, 3, 2) },
                { "L", null, list(1) }, { "LE", null, list(1, 2, 2) },
                { "G", rev, list(1) }, { "GE", rev, list(1, 2, 2) },
                { "L", rev, list(3) }, { "LE", rev, list(2, 3, 2) } };
    }

    @Test(dataProvider = "filters")
    public void retainAll(String op, Comparator<Integer> comp, List<Integer> expected) {
        List<Integer> l = list(1, 2, 3, 2);
        Integer v = 2;
        if (comp == null) {
            switch (op) {
            case "G": CollectionUtil.retainAllGreater(l, v); break;
            case "GE": CollectionUtil.retainAllGreaterOrEqual(l, v); break;
            case "L": CollectionUtil.retainAllLess(l, v); break;
            default: CollectionUtil.retainAllLessOrEqual(l, v);
            }
        } else {
            switch (op) {
            case "G": CollectionUtil.retainAllGreater(l, comp, v); break;
            case "GE": CollectionUtil.retainAllGreaterOrEqual(l, comp, v); break;
            case "L": CollectionUtil.retainAllLess(l, comp, v); break;
            default: CollectionUtil.retainAllLessOrEqual(l, comp, v);
            }
        }
        assertEquals(l, expected);
    }

    @Test
    public void searches() {
        assertTrue(CollectionUtil.containsAny(list(1, 2), list(5, 2)));
        assertFalse(CollectionUtil.containsAny(list(1, 2), list(5, 6)));
        assertFalse(CollectionUtil.containsAny(null, list(1)));
        assertFalse(CollectionUtil.containsAny(list(1), null));

        // new String gives an instance equal to the probe but not identical to it, so assertSame
        // shows that findByValue returns the stored element.
        String stored = new String("x");
        assertSame(CollectionUtil.findByValue(list("a", stored), new String("x")), stored);
        assertNull(CollectionUtil.findByValue(list("a"), "x"));
        List<String> dest = list("a", "b", "a", "c");
        // Removing [a, c, z] from [a, b, a, c] drops one a and the c, leaving [b, a]; the absent z
        // is ignored, and the same list comes back.
        assertSame(CollectionUtil.removeAllByValue(dest, list("a", "c", "z")), dest);
        assertEquals(dest, list("b", "a"));

        // Only the first match counts: b sits at 2 and 3, giving 2; null can be searched for and
        // matches the null at 1.
        assertEquals(CollectionUtil.findElement(list("a", null, "b", "b"), "b"), 2);
        assertEquals(CollectionUtil.findElement(list("a", null, null), null), 1);
        assertEquals(CollectionUtil.findElement(list("a", "b"), null), -1);
        assertEquals(CollectionUtil.findElement(list("a", "b"), "c"), -1);
        assertEquals(CollectionUtil.findElement(null, "c"), -1);
        CollectionUtil.Adapter<Integer, String> len = String::length;
        // The adapter maps each element to its length before comparing with 2; the null at index 1
        // must be passed without failing, and cc at index 3 is the first match.
        assertEquals(CollectionUtil.findElement(list("aaa", null, "b", "cc"), len, 2), 3);
        assertEquals(CollectionUtil.findElement(list("aaa"), len, 2), -1);

        List<String> l = list("a", null, "c");
        assertEquals(CollectionUtil.safeGetElement(l, 0), "a");
        assertEquals(CollectionUtil.safeGetElement(l, 2), "c");
        // A null element and an out-of-range index both give null, so a null result does not tell
        // them apart.
        assertNull(CollectionUtil.safeGetElement(l, 1));
        assertNull(CollectionUtil.safeGetElement(l, 3));
        assertNull(CollectionUtil.safeGetElement(l, -1));
        assertNull(CollectionUtil.safeGetElement(null, 0));
        assertNull(CollectionUtil.safeGetElement(list(), 0));

        assertTrue(CollectionUtil.isNullOrEmpty(null));
        assertTrue(CollectionUtil.isNullOrEmpty(list()));
        assertFalse(CollectionUtil.isNullOrEmpty(list(1)));
    }

    @Test
    public void addAll() {
        List<Object> l = list((Object) 1);
        assertSame(CollectionUtil.addAll(l, new Integer[] { 2, 3 }), l);
        assertSame(CollectionUtil.addAll(l, (Integer[]) null), l);
        assertEquals(l, list(1, 2, 3));
        try {
            CollectionUtil.addAll(null, new Integer[] { 1 });
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Key hashes by its mutable id, so changing id after insertion leaves an entry filed under its
     * old hash.
     */
    static final class Key {
        int id;
        Key(int id) { this.id = id; }
        @Override public int hashCode() { return id; }
        @Override public boolean equals(Object o) { return o instanceof Key && ((Key) o).id == id; }
    }

    @Test
    public void reconstructReplacesChangedKeys() {
        Key k = new Key(1);
        Key other = new Key(2);
        Map<Key, String> map = new HashMap<Key, String>();
        map.put(k, "one");
        map.put(other, "two");
        Set<Key> set = new HashSet<Key>(list(k, other));
        // k now hashes to 1000 while its entries are filed under hash 1, so both lookups miss
        // until the containers are rebuilt; the sizes must still be 2 afterwards.
        k.id = 1000;
        assertNull(map.get(k));
        assertFalse(set.contains(k));
        CollectionUtil.reconstructMap(map);
        CollectionUtil.reconstructSet(set);
        assertEquals(map.get(k), "one");
        assertEquals(map.get(other), "two");
        assertEquals(map.size(), 2);
        assertTrue(set.contains(k) && set.contains(other));
        assertEquals(set.size(), 2);

        Map<Object, String> target = new TreeMap<Object, String>();
        Map<Integer, String> src = new HashMap<Integer, String>();
        src.put(3, "c");
        src.put(1, "a");
        assertSame(CollectionUtil.reconstructMap(src, target), target);
        assertEquals(target, src);
    }

    @Test
    public void reconstructRefusesBadArguments() {
        try {
            CollectionUtil.reconstructSet(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A map whose clear() does nothing must be refused with IllegalStateException, so
            // reconstruction relies on clear() actually emptying the container.
            CollectionUtil.reconstructMap(new HashMap<Integer, Integer>(Collections.singletonMap(1, 1)) {
                @Override public void clear() { }
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            CollectionUtil.reconstructSet(new HashSet<Integer>(list(1)) {
                @Override public void clear() { }
            });
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
