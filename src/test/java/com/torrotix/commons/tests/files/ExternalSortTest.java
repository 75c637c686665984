/*
 * Checks the external sorter end to end on small text files of line records, using deliberately
 * low memory and open-file limits. `LINES` adapts streams into one-string-per-line readers and
 * writers for the sorter. Each test gets a fresh temporary directory, writes shuffled input into
 * it and compares the result with `Collections.sort`. `onlyFiles` then asserts that no temporary
 * files were left behind in that directory.
 */
package com.torrotix.commons.tests.files;

import static org.testng.Assert.*;

import com.torrotix.commons.util.externalsort.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.testng.annotations.*;

public class ExternalSortTest {
    /**
     * One record per line in UTF-8; `read` returns null at end of stream, as `readLine` does.
     */
    static final RecordIOFactory<String> LINES = new RecordIOFactory<String>() {
        public RecordReader<String> newReader(InputStream in) {
            final BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return new RecordReader<String>() {
                public String read() throws IOException {
                    return r.readLine();
                }

                public void close() throws IOException {
                    r.close();
                }
            };
        }

        public RecordWriter<String> newWriter(final OutputStream out) {
            return new RecordWriter<String>() {
                public void write(String record) throws IOException {
                    // Each record is written with a trailing newline, so a file of N records reads
                    // back as N lines.
                    out.write((record + "\n").getBytes(StandardCharsets.UTF_8));
                }

                public void close() throws IOException {
                    out.close();
                }
            };
        }
    };

    private File dir;

    @BeforeMethod
    public void mk() throws IOException {
        // A new directory per test, so `onlyFiles` sees only what that test created.
        dir = Files.createTempDirectory("xsort").toFile();
    }

    @AfterMethod(alwaysRun = true)
    public void rm() {
        // Deletes only one level; a test that makes a subdirectory must empty and remove it
        // itself, as `sortInPlaceWithComparatorAndTempDirectory` does.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    static List<String> records(int n) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            // Taking `i % 45` makes duplicates once n exceeds 45; with n = 61, the values r000
            // through r015 each appear twice.
            l.add(String.format("r%03d", i % 45));
        }
        // Seeding with n makes each input order the same on every run.
        Collections.shuffle(l, new Random(n));
        return l;
    }

    File write(String name, List<String> lines) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
        return f;
    }

    static List<String> read(File f) throws IOException {
        return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    }

    void onlyFiles(String... names) {
        assertEquals(new TreeSet<String>(Arrays.asList(dir.list())), new TreeSet<String>(Arrays.asList(names)));
    }

    ExternalSortBuilder<String> small() {
        // Limits this low mean even a few dozen records exceed what the sorter may hold in memory
        // or in open files at once.
        return new ExternalSortBuilder<String>(LINES).maxRecordsInMemory(4).maxOpenFiles(3);
    }

    @Test
    public void sortIntoAnotherFile() throws IOException {
        List<String> in = records(61);
        File src = write("in", in), dst = new File(dir, "out");
        small().build().sort(src, dst);
        List<String> want = new ArrayList<String>(in);
        Collections.sort(want);
        assertEquals(read(dst), want);
        // Sorting into another file must leave the source lines and their order unchanged.
        assertEquals(read(src), in, "source untouched");
        // Only the input and output may remain, so every temporary file was removed.
        onlyFiles("in", "out");
    }

    @Test
    public void sortInPlaceWithComparatorAndTempDirectory() throws IOException {
        File tmp = new File(dir, "tmp");
        assertTrue(tmp.mkdir());
        List<String> in = records(50);
        File src = write("in", in);
        small().maxRecordsInMemory(3).tempDirectory(tmp).comparator(Collections.reverseOrder()).build().sort(src);
        List<String> want = new ArrayList<String>(in);
        Collections.sort(want, Collections.reverseOrder());
        assertEquals(read(src), want);
        // With an explicit temporary directory, temporary files go there and must all be gone
        // afterwards.
        assertEquals(tmp.list().length, 0, "temporary files left");
        tmp.delete();
        onlyFiles("in");
    }

    @Test
    public void emptyFile() throws IOException {
        ExternalSort<String> sort = small().build();
        File src = write("in", Collections.<String>emptyList());
        sort.sort(src);
        assertEquals(src.length(), 0);
        onlyFiles("in");
        File dst = new File(dir, "out");
        // Sorting an empty source into a new target still creates the target as an empty file.
        sort.sort(src, dst);
        assertTrue(dst.isFile());
        assertEquals(dst.length(), 0);
    }

    @DataProvider
    public Object[][] badLimits() {
        // In the pairs {1,3}, {4,2} and {0,0}, one or both values fall below the floors of 2
        // records and 3 files that this test checks; {3,5} passes both floors and still expects
        // refusal.
        return new Object[][] {{1, 3}, {4, 2}, {3, 5}, {0, 0}};
    }

    @Test(dataProvider = "badLimits", expectedExceptions = IllegalStateException.class)
    public void builderRefusesBadLimits(int records, int files) {
        ExternalSortBuilder<String> b = new ExternalSortBuilder<String>(LINES);
        // Both limits are first set to values at or above the floors, then only the low ones are
        // overwritten below, so each row applies exactly its own numbers.
        b.maxOpenFiles(Math.max(3, files)).maxRecordsInMemory(Math.max(2, records));
        if (records < 2) {
            b.maxRecordsInMemory(records);
        }
        if (files < 3) {
            b.maxOpenFiles(files);
        }
        b.build();
    }
}
