package com.torrotix.commons.tests.collections;

import static com.torrotix.commons.util.nonull.NonNullCollections.*;
import static java.util.Arrays.asList;
import static org.testng.Assert.*;

import com.torrotix.commons.util.immutable.*;
import java.util.*;
import java.util.function.UnaryOperator;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

@SuppressWarnings({"unchecked", "rawtypes"})
public class NonNullCollectionsTest {
    // A one-element list holding null, for addAll calls that must be refused.
    static final List<String> NUL = Collections.singletonList(null);
    static final List<String> XY = asList("x", "y");

    /** Each way in must throw IllegalArgumentException and leave c as it was. */
    static void refused(Object c, Runnable... ways) {
        // Compares the string form before and after, so any change made before the refusal shows
        // up.
        String before = c.toString();
        for (Runnable w : ways) {
            assertThrows(IllegalArgumentException.class, w::run);
            assertEquals(c.toString(), before);
        }
    }

    // Every list path a null could take: set, indexed add and addAll, the list iterator's add and
    // set, and a sub-list.
    static Runnable[] listWays(List<String> v) {
        return new Runnable[] {() -> v.set(0, null), () -> v.add(0, null), () -> v.addAll(0, NUL),
            () -> v.listIterator().add(null), () -> { ListIterator<String> i = v.listIterator(); i.next(); i.set(null); },
            () -> v.subList(0, 1).add(null)};
    }

    @DataProvider
    public Object[][] mutable() {
        Collection<String> c = new ArrayList<>(); List<String> a = new ArrayList<>(), l = new LinkedList<>();
        Set<String> s = new HashSet<>(); SortedSet<String> t = new TreeSet<>(); Queue<String> q = new ArrayDeque<>();
        // The views are built once here, so that listWays and the lambdas below act on the same
        // views each row hands to the test.
        List<String> va = nonNullList(a), vl = nonNullList(l); SortedSet<String> vt = nonNullSortedSet(t);
        Queue<String> vq = nonNullQueue(q);
        // Each row holds the view, the raw collection it wraps, the wrapping function and extra
        // null paths for that type.
        return new Object[][] {
            {nonNullCollection(c), c, (UnaryOperator) x -> nonNullCollection((Collection) x), new Runnable[0]},
            {va, a, (UnaryOperator) x -> nonNullList((List) x), listWays(va)},
            {vl, l, (UnaryOperator) x -> nonNullList((List) x), listWays(vl)},
            {nonNullSet(s), s, (UnaryOperator) x -> nonNullSet((Set) x), new Runnable[0]},
            {vt, t, (UnaryOperator) x -> nonNullSortedSet((SortedSet) x), new Runnable[] {() -> vt.headSet("z").add(null)}},
            {vq, q, (UnaryOperator) x -> nonNullQueue((Queue) x), new Runnable[] {() -> vq.offer(null)}}};
    }

    @Test(dataProvider = "mutable")
    public void viewRefusesNullReadsThroughAndIsNotWrappedTwice(Collection<String> v, Collection<String> raw,
            UnaryOperator<Object> wrap, Runnable[] ways) {
        v.add("a");
        v.addAll(asList("b"));
        // Added behind the view's back; the view must still see it, so it reads through rather
        // than copies.
        raw.add("c");
        assertEquals(new TreeSet<>(v), new TreeSet<>(asList("a", "b", "c")));
        assertEquals(new TreeSet<>(raw), new TreeSet<>(v));
        // The raw collection is compared, so this proves nothing reached the delegate.
        refused(raw, () -> v.add(null), () -> v.addAll(NUL));
        refused(raw, ways);
        // Wrapping a view again returns the same view, not a view of a view.
        assertSame(wrap.apply(v), v);
    }

    @Test
    public void listViewKeepsRandomAccessOfItsList() {
        // The list view is RandomAccess exactly when the wrapped list is.
        assertTrue(nonNullList(new ArrayList<String>()) instanceof RandomAccess);
        assertFalse(nonNullList(new LinkedList<String>()) instanceof RandomAccess);
        assertTrue(nonNullImmutableVector(new RaVec()) instanceof RandomAccess);
        assertFalse(nonNullImmutableVector(new Vec()) instanceof RandomAccess);
    }

    @Test
    public void mapViewsRefuseNullKeysAndValuesAndReadThrough() {
        Map<String, String> h = new HashMap<>();
        SortedMap<String, String> t = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<String, String> vh = nonNullMap(h);
        SortedMap<String, String> vt = nonNullSortedMap(t);
        // Both map views are checked on the same null paths, including setValue on an entry.
        for (Map<String, String> v : asList(vh, vt)) {
            v.put("PATH", "1");
            v.putAll(Collections.singletonMap("b", "2"));
            refused(v, () -> v.put(null, "v"), () -> v.put("k", null),
                () -> v.putAll(Collections.singletonMap("k", null)),
                () -> v.entrySet().iterator().next().setValue(null));
        }
        // Sub-map views of the sorted view refuse null keys and values too.
        refused(t, () -> vt.headMap("z").put("k", null), () -> vt.tailMap("a").put(null, "v"));
        // A non-null setValue goes through to the backing HashMap.
        vh.entrySet().iterator().next().setValue("x");
        assertTrue(h.containsValue("x"));
        h.put("c", "3");
        assertEquals(vh.get("c"), "3");
        // Lookups use the TreeMap's case-insensitive comparator, so "path" finds "PATH".
        assertEquals(vt.get("path"), "1");
        assertEquals(vt.remove("Path"), "1");
        assertEquals(t, Collections.singletonMap("b", "2"));
        assertSame(nonNullMap(vh), vh);
        assertSame(nonNullSortedMap(vt), vt);
        // A sorted view passed to nonNullMap is returned as it is.
        assertSame(nonNullMap(vt), vt);
    }

    // A two-element immutable vector. Vec lacks RandomAccess and RaVec adds it, so the tests can
    // check that the view keeps or leaves off that marker.
    static class Vec extends AbstractList<String> implements IImmutableVector<String> {
        public String get(int i) { return XY.get(i); }
        public int size() { return 2; }
    }

    static class RaVec extends Vec implements RandomAccess {}

    static class ISet extends AbstractSet<String> implements IImmutableSet<String> {
        public Iterator<String> iterator() { return Collections.unmodifiableList(XY).iterator(); }
        public int size() { return 2; }
    }

    @DataProvider
    public Object[][] immutable() {
        IImmutableList<String> l = nonNullImmutableList(new Vec());
        IImmutableVector<String> v = nonNullImmutableVector(new Vec()), r = nonNullImmutableVector(new RaVec());
        return new Object[][] {
            {nonNullImmutableCollection(new Vec()), (UnaryOperator) x -> nonNullImmutableCollection((IImmutableCollection) x), new Runnable[0]},
            {nonNullImmutableSet(new ISet()), (UnaryOperator) x -> nonNullImmutableSet((IImmutableSet) x), new Runnable[0]},
            {l, (UnaryOperator) x -> nonNullImmutableList((IImmutableList) x), listWays(l)},
            {v, (UnaryOperator) x -> nonNullImmutableVector((IImmutableVector) x), listWays(v)},
            {r, (UnaryOperator) x -> nonNullImmutableVector((IImmutableVector) x), listWays(r)}};
    }

    @Test(dataProvider = "immutable")
    public void immutableViewRefusesNullBeforeItsDelegate(Collection<String> v, UnaryOperator<Object> wrap, Runnable[] ways) {
        assertEquals(new ArrayList<>(v), XY);
        assertTrue(v.contains("y"));
        // Null must be refused with IllegalArgumentException before the delegate, which would
        // throw UnsupportedOperationException.
        refused(v, () -> v.add(null), () -> v.addAll(NUL));
        refused(v, ways);
        // A non-null add reaches the delegate and fails there.
        assertThrows(UnsupportedOperationException.class, () -> v.add("z"));
        assertSame(wrap.apply(v), v);
    }

    @Test
    public void immutableMapViewRefusesNullInWithAndWrapsTheNewMap() {
        IImmutableMap<String, String> m = nonNullImmutableMap(ImmutableHashMap.create(Collections.singletonMap("a", "1")));
        // with() refuses a null key or value just as put does.
        refused(m, () -> m.put(null, "v"), () -> m.with(null, "v"), () -> m.with("k", null));
        assertThrows(UnsupportedOperationException.class, () -> m.put("k", "v"));
        IImmutableMap<String, String> m2 = m.with("b", "2");
        // with() leaves m unchanged and returns a new map.
        assertEquals(m, Collections.singletonMap("a", "1"));
        assertEquals(m2.get("b"), "2");
        // The map returned by with() is wrapped too, so it refuses null as well.
        refused(m2, () -> m2.with("k", null));
        assertSame(nonNullImmutableMap(m2), m2);
    }
}
