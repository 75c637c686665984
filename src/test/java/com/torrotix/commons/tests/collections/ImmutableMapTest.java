package com.torrotix.commons.tests.collections;

import static java.util.Arrays.asList;
import static org.testng.Assert.*;

import com.torrotix.commons.util.immutable.IImmutableMap;
import com.torrotix.commons.util.immutable.ImmutableHashMap;
import com.torrotix.commons.util.immutable.ImmutableTreeMap;
import java.util.*;
import java.util.function.Consumer;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ImmutableMapTest {
    @Test
    public void hashMapIsACopyAndWithLeavesTheOldMap() {
        Map<String, String> src = new HashMap<>();
        src.put("a", "1");
        IImmutableMap<String, String> m = ImmutableHashMap.create(src);
        // Added after create, to show the map copied src.
        src.put("b", "2");
        // with() returns a new map: "a" is replaced in m2 while m keeps "1".
        IImmutableMap<String, String> m2 = m.with("c", "3").with("a", "0");
        assertEquals(m, Collections.singletonMap("a", "1"));
        assertEquals(m2.size(), 2);
        assertEquals(m2.get("a"), "0");
        assertEquals(m2.get("c"), "3");
    }

    @Test
    public void treeMapOrdersAndFindsByItsComparator() {
        IImmutableMap<String, String> e = ImmutableTreeMap.empty(String.CASE_INSENSITIVE_ORDER);
        // Under case-insensitive order "B" replaces the value of "b", but the key stays "b" as
        // first put.
        IImmutableMap<String, String> m = e.with("b", "1").with("A", "2").with("B", "3");
        assertTrue(e.isEmpty());
        assertEquals(new ArrayList<>(m.keySet()), asList("A", "b"));
        assertEquals(m.get("a"), "2");
        assertEquals(m.get("b"), "3");
        assertTrue(m.containsKey("B"));
    }

    @DataProvider
    public Object[][] mutators() {
        // Each way of changing a map, including through the entry, key and value views and an
        // iterator.
        List<Consumer<Map<String, String>>> ways = asList(m -> m.put("k", "v"), m -> m.remove("a"), Map::clear,
            m -> m.putAll(Collections.singletonMap("k", "v")), m -> m.entrySet().iterator().next().setValue("v"),
            m -> { Iterator<?> i = m.entrySet().iterator(); i.next(); i.remove(); }, m -> m.keySet().remove("a"),
            m -> m.values().clear());
        // Every mutator is tried on both a hash map and a tree map holding the single entry "a" to
        // "1".
        IImmutableMap<String, String> h = ImmutableHashMap.create(Collections.singletonMap("a", "1"));
        IImmutableMap<String, String> t = ImmutableTreeMap.<String, String>empty(String.CASE_INSENSITIVE_ORDER).with("a", "1");
        List<Object[]> rows = new ArrayList<>();
        for (Consumer<Map<String, String>> w : ways) {
            rows.add(new Object[] {h, w});
            rows.add(new Object[] {t, w});
        }
        return rows.toArray(new Object[0][]);
    }

    @Test(dataProvider = "mutators")
    public void mutatorsAreRefused(Map<String, String> m, Consumer<Map<String, String>> way) {
        assertThrows(UnsupportedOperationException.class, () -> way.accept(m));
        // A refused change must leave the map exactly as it was, with nothing half applied.
        assertEquals(m, Collections.singletonMap("a", "1"));
    }
}
