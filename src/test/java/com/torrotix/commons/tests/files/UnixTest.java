/*
 * Runs the `Unix` command wrapper against the real system: chmod, chown, chgrp, ln, readlink and
 * uname on files in a per-test temporary directory, plus failure cases, command path lookup and
 * shell quoting. Command paths and some settings come from system properties under one prefix.
 * `prop` saves each original value once before overriding it, and the after-method hook restores
 * them all and removes the directory. Several checks assume a Linux host.
 */
package com.torrotix.commons.tests.files;

import static org.testng.Assert.*;

import com.torrotix.commons.util.Case;
import com.torrotix.commons.util.environment.Environment;
import com.torrotix.commons.util.processes.ProcessException;
import com.torrotix.commons.util.processes.Processes;
import com.torrotix.commons.util.unix.*;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.*;

import org.testng.annotations.*;

public class UnixTest {
    /**
     * Every property key set through `prop` carries this prefix.
     */
    static final String P = "com.torrotix.process.unix.";
    /**
     * Holds the first value seen for each key, null meaning unset, so restoring undoes all
     * overrides of a test.
     */
    private final Map<String, String> saved = new HashMap<String, String>();
    private File dir;

    void prop(String key, String value) {
        // Only the first override saves a value; a later one must not save the test's own value as
        // the original.
        if (!saved.containsKey(P + key)) {
            saved.put(P + key, System.getProperty(P + key));
        }
        System.setProperty(P + key, value);
    }

    @BeforeMethod
    public void mk() throws IOException {
        dir = Files.createTempDirectory("unix").toFile();
    }

    @AfterMethod(alwaysRun = true)
    public void restore() {
        for (Map.Entry<String, String> e : saved.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        saved.clear();
        delete(dir);
    }

    static void delete(File f) {
        File[] c = f.listFiles();
        // A symbolic link to a directory is deleted as a link, without deleting the target's
        // contents through it.
        if (c != null && !Files.isSymbolicLink(f.toPath())) {
            for (File x : c) {
                delete(x);
            }
        }
        f.delete();
    }

    File file(String name) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    static String mode(Unix u, File f) throws IOException {
        return u.getPermissions(f).getOctalMode();
    }

    @Test(timeOut = 20000)
    public void commands() throws Exception {
        Unix u = new Unix();
        File f = file("f"), inner = file("d/e/g");
        File d = new File(dir, "d");
        // Octal literal: 0640 gives read-write to the owner and read to the group.
        u.chmod(f, 0640);
        UnixPermissions p = u.getPermissions(f);
        assertEquals(p.getMode(), 0640);
        assertEquals(p.getUser(), System.getProperty("user.name"));
        // From 0640, "u+x" gives 0740, then "g-r" gives 0700.
        u.chmod(f, "u+x,g-r");
        assertEquals(mode(u, f), "0700");
        // The setuid bit is kept, so the octal mode string shows four digits, "4751".
        u.chmod(f, 04751);
        assertEquals(mode(u, f), "4751");
        u.chmod(d, 0750, true);
        assertEquals(mode(u, inner), "0750");
        // Recursive: from 0750, "go-rwx" gives 0700 on the directory and on every file below it.
        u.chmod(d, "go-rwx", true);
        assertEquals(mode(u, inner), "0700");
        assertEquals(mode(u, d), "0700");
        u.chmod(d, "o+r");
        // Without the recursive flag, only d changes, so the inner file stays 0700.
        assertEquals(mode(u, inner), "0700", "not recursive");

        File link = new File(dir, "link"), hard = new File(dir, "hard");
        // The relative target "d/e" is stored as written and resolved from the link's own
        // directory.
        u.ln(Unix.LinkType.SYMBOLIC, "d/e", link.getPath());
        assertTrue(Files.isSymbolicLink(link.toPath()));
        assertEquals(u.readlink(link), "d/e");
        // A regular file is not a link, so `readlink` gives null.
        assertNull(u.readlink(f));
        u.ln(Unix.LinkType.HARD, f.getPath(), hard.getPath());
        assertFalse(Files.isSymbolicLink(hard.toPath()));
        assertTrue(Files.isSameFile(f.toPath(), hard.toPath()));

        String user = p.getUser(), group = p.getGroup();
        // Owner and group are set to their current values, so the calls succeed without extra
        // privileges.
        u.chown(f, user, group);
        u.chown(f, user);
        u.chown(d, user, group, true);
        u.chgrp(inner, group);
        u.chgrp(d, group, true);
        UnixPermissions q = u.getPermissions(inner);
        assertEquals(q.getUser() + ":" + q.getGroup(), user + ":" + group);

        assertEquals(u.uname(Unix.UnameOption.SYSTEM), "Linux");
        assertEquals(u.uname(null), "Linux");
        String machine = u.uname(Unix.UnameOption.MACHINE);
        // The full output must start with "Linux" and contain the machine name as a whole word.
        assertTrue(u.uname(Unix.UnameOption.ALL).matches("Linux .*\\b" + machine + "\\b.*"), machine);
    }

    @Test(timeOut = 10000)
    public void failingCommandGivesProcessException() throws Exception {
        try {
            new Unix().chmod(file("f"), "u+q");
            fail();
        } catch (ProcessException e) {
            // chmod exits with 1 on an invalid mode, and its error text appears in the exception
            // message.
            assertEquals(e.getExitCode(), 1);
            assertTrue(e.getMessage().contains("invalid mode"), e.getMessage());
        }
    }

    interface Call {
        void run(Unix u, File f) throws IOException;
    }

    @DataProvider
    public Object[][] missing() {
        // Each operation is run on a path that does not exist and must raise
        // FileNotFoundException.
        return new Object[][] {
            {(Call) (u, f) -> u.chmod(f, 0644)},
            {(Call) (u, f) -> u.chmod(f, "u+x", true)},
            {(Call) (u, f) -> u.chown(f, "root")},
            {(Call) (u, f) -> u.chgrp(f, "root")},
        };
    }

    @Test(dataProvider = "missing", expectedExceptions = FileNotFoundException.class)
    public void missingFile(Call c) throws IOException {
        c.run(new Unix(), new File(dir, "none"));
    }

    @Test
    public void numericModeOutOfRange() throws IOException {
        // -1 and 010000 (4096) lie just outside the range 0 to 07777.
        for (int m : new int[] {-1, 010000}) {
            try {
                new Unix().chmod(file("f"), m);
                fail(Integer.toOctalString(m));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @DataProvider
    public Object[][] commandNames() {
        String[] n = {"chmod", "chown", "chgrp", "sh", "su", "sudo", "test", "rm", "env", "ln", "ls", "echo", "uname"};
        Object[][] r = new Object[n.length][];
        for (int i = 0; i < n.length; i++) {
            r[i] = new Object[] {n[i]};
        }
        return r;
    }

    static String path(Unix u, String name) throws Throwable {
        try {
            // Calls the method named after the command plus "Path" by reflection, then unwraps
            // InvocationTargetException below so the test sees the exception that method threw.
            return (String) Unix.class.getMethod(name + "Path").invoke(u);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test(dataProvider = "commandNames")
    public void commandPathProperty(String name) throws Throwable {
        File fake = file("bin/" + name);
        prop(name, fake.getPath());
        assertEquals(path(new Unix(), name), fake.getPath());
        // A property pointing at a missing file makes the lookup fail, with the command name in
        // single quotes in the message.
        prop(name, "/nonexistent/" + name + "-none");
        try {
            path(new Unix(), name);
            fail();
        } catch (UnixCommandUnavailableException e) {
            assertTrue(e.getMessage().contains("'" + name + "'"));
        }
    }

    @Test
    public void commandPathFromPath() throws Throwable {
        File bin = file("b2/ls").getParentFile();
        prop("ls", "/nonexistent/ls");
        // PATH holds a missing directory, an empty entry, the temporary bin and /usr/bin; the file
        // in bin is found before /usr/bin, even though the property names a missing file.
        Environment env = Environment.create(Case.SENSITIVE,
            Collections.singletonMap("PATH", "/nonexistent::" + bin + ":/usr/bin"));
        assertEquals(new Unix(new Processes(), env).lsPath(), bin + File.separator + "ls");
    }

    @Test
    public void tempPathAndIsUnix() {
        // By default the system temp path is "/tmp" and the host counts as Unix.
        assertEquals(new Unix().systemTempPath(), "/tmp");
        assertTrue(new Unix().isUnix());
        prop("systemTemp", dir.getPath());
        prop("isUnix", "false");
        Unix u = new Unix();
        assertEquals(u.systemTempPath(), dir.getPath());
        assertFalse(u.isUnix());
        prop("systemTemp", dir.getPath() + "/none");
        // A temp path property naming a missing directory makes `systemTempPath` return null.
        assertNull(new Unix().systemTempPath());
    }

    @Test
    public void quoting() {
        // A single quote inside is written as quote, backslash, quote, quote inside the
        // surrounding single quotes.
        assertEquals(Unix.escapeSh("don't"), "'don'\\''t'");
        assertNull(Unix.escapeSh(null));
        assertNull(Unix.addDisplayQuotes(null));
        assertEquals(Unix.addDisplayQuotes("plain-name_1.txt"), "plain-name_1.txt");
        // For each string with characters needing quoting, including the empty string, display
        // quoting matches `escapeSh`, while a plain name stays unquoted.
        for (String s : new String[] {"", "a b", "$x", "a\tb", "x;y", "{a}", "it's", "`c`", "[a]", "a\\b"}) {
            assertEquals(Unix.addDisplayQuotes(s), Unix.escapeSh(s), s);
        }
    }
}
