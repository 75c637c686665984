/*
 * Checks text and ordering helpers: lenient int and long parsing with a default, a comparator that
 * orders digit runs by numeric value, a map-entry comparator by key, Windows command-line quoting,
 * and sorting lists by a per-element weight. Weight functions count their calls in an
 * AtomicInteger, so tests can show how often weights are computed.
 */
package com.torrotix.commons.tests.format;

import static org.testng.Assert.*;

import com.torrotix.commons.util.MapEntryComparator;
import com.torrotix.commons.util.Num;
import com.torrotix.commons.util.NumberAwareStringComparator;
import com.torrotix.commons.util.weighted.WeightFunction;
import com.torrotix.commons.util.weighted.Weighted;
import com.torrotix.commons.util.windows.CmdUtil;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class TextCompareTest {

    @DataProvider
    public Object[][] ints() {
        // Blanks around the number are trimmed. Decimals, empty text, null, leading letters and
        // values beyond int range give the default.
        return new Object[][] { { " 42 ", 42 }, { "-7", -7 }, { "4.2", -1 }, { "", -1 },
            { "99999999999", -1 }, { null, -1 }, { "x1", -1 } };
    }

    @Test(dataProvider = "ints")
    public void numParsesIntOrGivesDefault(String s, int expected) {
        assertEquals(Num.parseInt(s, -1), expected);
        assertEquals(Num.parseBoxedInt(s, -1), Integer.valueOf(expected));
    }

    @DataProvider
    public Object[][] longs() {
        // 99999999999 overflows int but fits a long; twenty digits overflow long too.
        return new Object[][] { { " 42 ", 42L }, { "99999999999", 99999999999L }, { "4.2", -1L },
            { "99999999999999999999", -1L }, { null, -1L } };
    }

    @Test(dataProvider = "longs")
    public void numParsesLongOrGivesDefault(String s, long expected) {
        assertEquals(Num.parseLong(s, -1L), expected);
        assertEquals(Num.parseBoxedLong(s, -1L), Long.valueOf(expected));
    }

    @Test
    public void numBoxedDefaultMayBeNull() {
        // A null default comes back as null.
        assertNull(Num.parseBoxedInt("4.2", null));
        assertNull(Num.parseBoxedLong(null, null));
    }

    @Test
    public void numberAwareSortsFiles() {
        List<String> l = new ArrayList<>(Arrays.asList("file10", "file2", "file1", "file02"));
        Collections.sort(l, new NumberAwareStringComparator());
        // Digit runs compare by value, so file2 precedes file10. When values are equal, more
        // leading zeros sort later, so file02 follows file2.
        assertEquals(l, Arrays.asList("file1", "file2", "file02", "file10"));
        // A string that is a prefix of another sorts first, so "file" comes before "file1".
        Set<String> set = new TreeSet<>(new NumberAwareStringComparator());
        set.addAll(Arrays.asList("file", "file1", "file10", "file2"));
        assertEquals(new ArrayList<>(set), Arrays.asList("file", "file1", "file2", "file10"));
    }

    @DataProvider
    public Object[][] numberAware() {
        // Each row is a, b and the expected sign. "a01" is greater than "a1" because of the extra
        // zero, "a001" is still below "a2" because 1 < 2, "a1" sorts before "ab", and a shorter
        // prefix sorts first.
        return new Object[][] { { "file2", "file10", -1 }, { "a01", "a1", 1 }, { "a001", "a2", -1 },
            { "a000", "a0", 1 }, { "x9y", "x9z", -1 }, { "x10b", "x10a", 1 }, { "a1", "ab", -1 },
            { "abc", "abd", -1 }, { "ab", "abc", -1 }, { "12", "12", 0 }, { "99", "100", -1 } };
    }

    @Test(dataProvider = "numberAware")
    public void numberAwareCompares(String a, String b, int sign) {
        NumberAwareStringComparator c = new NumberAwareStringComparator();
        // Only the sign is checked, and swapping the arguments must flip it.
        assertEquals(Integer.signum(c.compare(a, b)), sign, a + " vs " + b);
        assertEquals(Integer.signum(c.compare(b, a)), -sign, b + " vs " + a);
    }

    @Test(expectedExceptions = IllegalArgumentException.class)
    public void numberAwareRefusesNull() {
        // A null argument is refused with IllegalArgumentException.
        new NumberAwareStringComparator().compare("a", null);
    }

    @Test
    public void mapEntryComparatorOrdersByKeyNullFirst() {
        List<Map.Entry<String, Integer>> l = new ArrayList<>();
        l.add(new AbstractMap.SimpleEntry<>("b", 1));
        l.add(new AbstractMap.SimpleEntry<String, Integer>(null, 2));
        l.add(new AbstractMap.SimpleEntry<>("a", 3));
        MapEntryComparator<String> c = new MapEntryComparator<>();
        Collections.sort(l, c);
        // The null key sorts first. compare looks only at keys, so equal keys with different
        // values give 0.
        assertEquals(l.get(0).getValue(), Integer.valueOf(2));
        assertEquals(l.get(1).getKey(), "a");
        assertEquals(l.get(2).getKey(), "b");
        assertEquals(c.compare(l.get(1), new AbstractMap.SimpleEntry<>("a", 99)), 0);
        assertTrue(c.compare(l.get(2), l.get(0)) > 0);
    }

    @DataProvider
    public Object[][] cmd() {
        // An argument without blanks or quotes passes unchanged, even with "&". Blanks, ";",
        // quotes or emptiness wrap it in double quotes. Inside quotes, backslashes are doubled
        // only before a quote or the closing quote, and a quote gets a backslash. Several
        // arguments are joined by spaces, and the whole line gets one more pair of quotes.
        return new Object[][] { { new String[] { "dir" }, "dir" },
            { new String[] { "a b" }, "\"a b\"" },
            { new String[] { "a\\b" }, "a\\b" },
            { new String[] { "a\\\"b" }, "\"a\\\\\\\"b\"" },
            { new String[] { "c d\\" }, "\"c d\\\\\"" },
            { new String[] { "x\\\\ y" }, "\"x\\\\ y\"" },
            { new String[] { "a;b" }, "\"a;b\"" },
            { new String[] { "" }, "\"\"" },
            { new String[] { "a b", "c" }, "\"\"a b\" c\"" },
            { new String[] { "a&b" }, "a&b" } };
    }

    @Test(dataProvider = "cmd")
    public void cmdBuildsCommand(String[] args, String expected) {
        String[] copy = args.clone();
        assertEquals(CmdUtil.buildCommand(args), expected);
        assertEquals(CmdUtil.buildCommand(Arrays.asList(args)), expected);
        // Building the command must leave the caller's array unchanged.
        assertEquals(args, copy);
    }

    @Test
    public void cmdCaretQuotesCmdCharacters() {
        // With caret quoting, cmd metacharacters outside quoted stretches get a caret, so "a&b"
        // becomes "a^&b". In the second call the outer quote closes after "echo ", so "(", ")",
        // "%", "|" and "^" fall outside quotes and each gets a caret.
        assertEquals(CmdUtil.buildCommand(true, "a&b"), "a^&b");
        assertEquals(CmdUtil.buildCommand(true, Arrays.asList("echo", "(x) 100%|^")),
            "\"echo \"^(x^) 100^%^|^^\"\"");
    }

    @Test
    public void cmdRefusesEmptyCommand() {
        // An empty argument list is refused in both the varargs form and the list form.
        assertThrows(IllegalArgumentException.class, () -> CmdUtil.buildCommand());
        assertThrows(IllegalArgumentException.class,
            () -> CmdUtil.buildCommand(true, new ArrayList<String>()));
    }

    /**
     * Weighs a string by its length and counts every call.
     */
    private static WeightFunction<Integer, String> byLength(final AtomicInteger calls) {
        return s -> {
            calls.incrementAndGet();
            return s.length();
        };
    }

    @Test
    public void weightedSortsStablyByWeight() {
        AtomicInteger calls = new AtomicInteger();
        List<String> l = new LinkedList<>(Arrays.asList("ccc", "a", "bb", "d", "ee"));
        new Weighted().sort(l, byLength(calls));
        // Sorting is by ascending weight, and equal weights keep their input order ("a" before
        // "d", "bb" before "ee"). Each of the five elements is weighed exactly once, and a
        // LinkedList is sorted too.
        assertEquals(l, Arrays.asList("a", "d", "bb", "ee", "ccc"));
        assertEquals(calls.get(), 5);
    }

    @Test
    public void weightedSortsWithComparator() {
        List<String> l = new ArrayList<>(Arrays.asList("a", "ccc", "d", "bb"));
        // With a reversed comparator the weights run from high to low, and ties still keep input
        // order.
        new Weighted().sort(l, byLength(new AtomicInteger()), Collections.reverseOrder());
        assertEquals(l, Arrays.asList("ccc", "bb", "a", "d"));
    }

    @Test
    public void weightedLeavesSingleElementUnweighted() {
        AtomicInteger calls = new AtomicInteger();
        List<String> l = new ArrayList<>(Collections.singletonList("x"));
        new Weighted().sort(l, byLength(calls));
        assertEquals(l, Collections.singletonList("x"));
        // A one-element list is left as it is, and nothing is weighed.
        assertEquals(calls.get(), 0);
    }
}
