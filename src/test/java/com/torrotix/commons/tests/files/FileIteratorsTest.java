/*
 * Checks the file and directory walkers in the `Files` helper against a fixed temporary tree, plus
 * two iterator base classes. The tree holds plain files, a hidden file, a hidden directory and
 * nested subdirectories. Each walk result is reduced to a set of paths relative to the root, and
 * the walk is run twice, so iterables must be reusable. The first pattern argument filters files
 * and the second filters directories. A directory that fails its pattern is neither returned nor
 * entered.
 */
package com.torrotix.commons.tests.files;

import static com.torrotix.commons.util.iterator.files.Files.*;
import static org.testng.Assert.*;

import com.torrotix.commons.util.iterator.AbstractIterableAdapter;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.*;
import java.util.regex.Pattern;

import org.testng.annotations.*;

public class FileIteratorsTest {
    /**
     * Shared by all tests; built once before the class and removed after it.
     */
    private static File root;

    @BeforeClass
    public static void tree() throws Exception {
        root = java.nio.file.Files.createTempDirectory("iter").toFile();
        // Names are relative to root; `.h.txt` and `.git` exercise the dot-file pattern, and
        // `sub/deep` exercises depth.
        for (String p : new String[] {"a.txt", "b.log", ".h.txt", "sub/c.txt", "sub/deep/d.txt", ".git/e.txt"}) {
            File f = new File(root, p);
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
    }

    @AfterClass(alwaysRun = true)
    public static void clean() {
        delete(root);
    }

    /**
     * Children are removed first because `File.delete` fails on a non-empty directory.
     */
    static void delete(File f) {
        File[] c = f.listFiles();
        if (c != null) {
            for (File x : c) {
                delete(x);
            }
        }
        f.delete();
    }

    static Set<String> names(Iterable<File> it) {
        Set<String> s = new TreeSet<String>();
        for (File f : it) {
            // Each path is made relative to root; `add` returning false would mean the walk
            // returned the same path twice.
            assertTrue(s.add(root.toPath().relativize(f.toPath()).toString()), "twice: " + f);
        }
        return s;
    }

    static Set<String> set(String all) {
        return new TreeSet<String>(Arrays.asList(all.split(",")));
    }

    @DataProvider
    public Object[][] walks() {
        // `excludeDotFiles` and `includeAllFiles` come from the static import of the `Files`
        // helper.
        Pattern txt = Pattern.compile(".*\\.txt"), dot = excludeDotFiles(), all = includeAllFiles();
        // Worked example: with directory pattern "deep", "sub" fails the pattern, so it is neither
        // returned nor entered and "sub/deep" is never reached, which gives an empty result;
        // likewise "[a-c].*" keeps a.txt, b.log and sub/c.txt but drops d.txt, e.txt and .h.txt.
        return new Object[][] {
            {eachFile(root), "a.txt,b.log,.h.txt"},
            {eachFile(root, dot), "a.txt,b.log"},
            {eachFile(root, txt), "a.txt,.h.txt"},
            {eachDirectory(root), "sub,.git"},
            {eachDirectory(root, dot), "sub"},
            {eachDirectoryRecursive(root), "sub,sub/deep,.git"},
            {eachDirectoryRecursive(root, dot), "sub,sub/deep"},
            {eachDirectoryRecursive(root, Pattern.compile("deep")), ""},
            {eachFileAndDirectory(root), "a.txt,b.log,.h.txt,sub,.git"},
            {eachFileAndDirectory(root, txt), "a.txt,.h.txt,sub,.git"},
            {eachFileAndDirectory(root, txt, dot), "a.txt,.h.txt,sub"},
            {eachFileAndDirectoryRecursive(root),
                "a.txt,b.log,.h.txt,sub,sub/c.txt,sub/deep,sub/deep/d.txt,.git,.git/e.txt"},
            {eachFileAndDirectoryRecursive(root, txt),
                "a.txt,.h.txt,sub,sub/c.txt,sub/deep,sub/deep/d.txt,.git,.git/e.txt"},
            {eachFileAndDirectoryRecursive(root, dot, dot), "a.txt,b.log,sub,sub/c.txt,sub/deep,sub/deep/d.txt"},
            {eachFileAndDirectoryRecursive(root, txt, Pattern.compile("s.*")), "a.txt,.h.txt,sub,sub/c.txt"},
            {eachFileRecursive(root), "a.txt,b.log,.h.txt,sub/c.txt,sub/deep/d.txt,.git/e.txt"},
            {eachFileRecursive(root, Pattern.compile("[a-c].*")), "a.txt,b.log,sub/c.txt"},
            {eachFileRecursive(root, all, dot), "a.txt,b.log,.h.txt,sub/c.txt,sub/deep/d.txt"},
            {eachFileRecursive(root, txt, Pattern.compile("sub")), "a.txt,.h.txt,sub/c.txt"},
        };
    }

    @Test(dataProvider = "walks")
    public void walk(Iterable<File> it, String expected) {
        // Splitting an empty string gives one empty element, so an empty expectation is built
        // directly.
        Set<String> want = expected.isEmpty() ? new TreeSet<String>() : set(expected);
        assertEquals(names(it), want);
        // A second pass must return the same set, so each `iterator()` call restarts the walk.
        assertEquals(names(it), want, "second walk");
    }

    @Test
    public void walkSeesNewFilesAndNullRefused() throws Exception {
        File d = java.nio.file.Files.createTempDirectory("iter2").toFile();
        try {
            Iterable<File> it = eachFile(d);
            // The directory is listed again on each `iterator()` call, so a file created later
            // shows up in the next iterator.
            assertFalse(it.iterator().hasNext());
            new File(d, "n").createNewFile();
            assertEquals(it.iterator().next().getName(), "n");
            // Walking a regular file yields nothing rather than throwing.
            assertFalse(eachFile(new File(d, "n")).iterator().hasNext(), "not a directory");
        } finally {
            delete(d);
        }
        try {
            // A null pattern must be refused; either exception type is accepted.
            eachFileRecursive(root, null);
            fail();
        } catch (NullPointerException | IllegalArgumentException expected) {
        }
    }

    /**
     * Counts how often the base class pulls an item, to show that items are fetched lazily and
     * only once.
     */
    static class Counting extends AbstractSentinelIterator<Integer> {
        final Iterator<Integer> src;
        int calls;

        Counting(Integer... v) {
            src = Arrays.asList(v).iterator();
        }

        @Override
        protected Integer nextItem() {
            calls++;
            // When the source runs dry it returns -1, which `isSentinel` treats as the end of
            // iteration.
            return src.hasNext() ? src.next() : Integer.valueOf(-1);
        }

        @Override
        protected Integer sentinel() {
            return -1;
        }

        @Override
        protected boolean isSentinel(Integer item) {
            // The null check is needed because null is an ordinary element here; `item == -1`
            // unboxes the value.
            return item != null && item == -1;
        }
    }

    @Test
    public void sentinelIterator() {
        Counting it = new Counting(0, null, 7);
        assertEquals(it.calls, 0);
        // Two `hasNext` calls fetch only one item, as the check on `calls` below shows.
        assertTrue(it.hasNext());
        assertTrue(it.hasNext());
        assertEquals(it.calls, 1);
        assertEquals(it.next(), Integer.valueOf(0));
        // A null element is returned like any other, because only -1 ends iteration.
        assertNull(it.next(), "null is an element when not the sentinel");
        assertEquals(it.next(), Integer.valueOf(7));
        assertFalse(it.hasNext());
        try {
            it.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
        try {
            // `remove` is not supported by this base class.
            it.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void iterableAdapter() {
        List<Integer> src = new ArrayList<Integer>(Arrays.asList(1, 2, 3));
        // `adapt` maps each source element as it is read; the adapter holds the live list, not a
        // copy.
        AbstractIterableAdapter<String, Integer> a = new AbstractIterableAdapter<String, Integer>(src) {
            @Override
            protected String adapt(Integer e) {
                return "#" + e;
            }
        };
        Iterator<String> i = a.iterator();
        assertEquals(i.next(), "#1");
        Iterator<String> j = a.iterator();
        // A second iterator starts at the front, whatever position the first one has reached.
        assertEquals(j.next(), "#1", "own position");
        assertEquals(i.next(), "#2");
        // Removal passes through to the source: removing "#2" deletes 2 from `src`.
        i.remove();
        assertEquals(src, Arrays.asList(1, 3));
        List<String> out = new ArrayList<String>();
        for (String s : a) {
            out.add(s);
        }
        assertEquals(out, Arrays.asList("#1", "#3"));
    }
}
