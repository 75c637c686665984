/*
 * Writes a zip through ZipWriter from a file item, a stream item and a symlink item, then reads it
 * back with Commons Compress to check entry names, bodies, Unix modes, platform and timestamps. It
 * also checks that a symlink with a blank or null path is refused. The global umask is changed
 * only around the write and restored afterwards, because the file item's mode is derived from it.
 */
package com.torrotix.commons.tests.files;

import static org.testng.Assert.*;

import com.torrotix.commons.util.unix.UMask;
import com.torrotix.commons.util.unix.UnixPermissions;
import com.torrotix.commons.util.zipwriter.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.apache.commons.compress.archivers.zip.*;
import org.apache.commons.compress.utils.IOUtils;
import org.testng.annotations.Test;

public class ZipWriterTest {
    /**
     * Base time in milliseconds. It and the offsets added below are whole seconds, which suits the
     * second resolution of the extended timestamp field that check reads back.
     */
    static final long T = 1500000001000L;

    /**
     * Reads an entry's whole body as UTF-8 and closes the stream even when the read fails.
     */
    static String text(ZipFile z, ZipArchiveEntry e) throws IOException {
        InputStream in = z.getInputStream(e);
        try {
            return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    @Test
    public void writeAndReadBack() throws Exception {
        File dir = Files.createTempDirectory("zipw").toFile();
        File content = new File(dir, "c.txt"), zip = new File(dir, "out.zip");
        Files.write(content.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        UMask umask = UMask.getGlobalInstance();
        int old = umask.get();
        // The file item has no permission object of its own, so with umask 027 its mode is
        // expected as 0666 & ~027 = 0640, plus the regular-file type bits, giving 0100640.
        umask.set(027);
        try {
            // Backslashes, doubled and trailing separators must normalize to "dir/a.txt",
            // "s/b.bin" and "links/l". The stream item's set holds an object that is not a
            // UnixPermissions, and 04750 must still be used. The symlink target's padding blanks
            // must not reach the body.
            List<ZipContentItem> items = Arrays.<ZipContentItem>asList(
                new ZipContentItemFile("\\dir\\\\a.txt\\", content, T, Collections.emptySet()),
                new ZipContentItemFileStream("//s//b.bin",
                    new ByteArrayInputStream("stream body".getBytes(StandardCharsets.UTF_8)), T + 4000,
                    new HashSet<Object>(Arrays.asList("other view", UnixPermissions.createFromNumeric(04750, "u", "g")))),
                new ZipContentItemSymlink("links/l/", " dir/a.txt ", T + 8000));
            new ZipWriter(items).write(new FileOutputStream(zip));
        } finally {
            umask.set(old);
        }
        ZipFile z = ZipFile.builder().setFile(zip).get();
        try {
            List<String> names = new ArrayList<String>();
            for (ZipArchiveEntry e : Collections.list(z.getEntries())) {
                names.add(e.getName());
            }
            assertEquals(names, Arrays.asList("dir/a.txt", "s/b.bin", "links/l"));
            check(z, "dir/a.txt", "file body", 0100640, T);
            check(z, "s/b.bin", "stream body", 0104750, T + 4000);
            // The symlink's body is its trimmed target, and its mode is 0120777 regardless of the
            // umask.
            check(z, "links/l", "dir/a.txt", 0120777, T + 8000);
            assertTrue(z.getEntry("links/l").isUnixSymlink());
            assertFalse(z.getEntry("dir/a.txt").isUnixSymlink());
        } finally {
            z.close();
            // Cleanup runs after the zip is closed, and deletes the files before their directory.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    static void check(ZipFile z, String name, String body, int mode, long time) throws IOException {
        ZipArchiveEntry e = z.getEntry(name);
        assertEquals(text(z, e), body, name);
        assertEquals(Integer.toOctalString(e.getUnixMode()), Integer.toOctalString(mode), name);
        assertEquals(e.getPlatform(), ZipArchiveEntry.PLATFORM_UNIX, name);
        assertEquals(e.getTime(), time, name);
        X5455_ExtendedTimestamp ts = (X5455_ExtendedTimestamp) e.getExtraField(X5455_ExtendedTimestamp.HEADER_ID);
        assertEquals(ts.getModifyJavaTime().getTime(), time, name);
    }

    @Test
    public void blankPathRefused() {
        // A separator-only path, a blank path and a null path must each fail with one of the two
        // exceptions. fail(p) is reached only if the constructor accepted the path.
        for (String p : new String[] {"/", " ", null}) {
            try {
                new ZipContentItemSymlink(p, "x", T);
                fail(p);
            } catch (IllegalArgumentException | NullPointerException expected) {
            }
        }
    }
}
