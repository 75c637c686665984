/*
 * Checks `JdkUtil` executable lookup against the running JDK and against a fake JDK layout, the
 * delete-on-finalize output stream, and the thin `jdkfactory` wrappers over JDK constructors and
 * statics. `JdkUtil` is a singleton whose Java home is changed in one test and restored in a
 * finally block. Paths are compared in canonical form so symlinks and relative parts do not cause
 * mismatches.
 */
package com.torrotix.commons.tests.files;

import static org.testng.Assert.*;

import com.torrotix.commons.util.AutoDisposableFileOutputStream;
import com.torrotix.commons.util.JdkUtil;
import com.torrotix.jdkfactory.*;

import java.io.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.testng.annotations.Test;

/**
 * `finalize` is deprecated in the JDK, and `Disposable` calls it directly.
 */
@SuppressWarnings("deprecation")
public class JdkAndFactoriesTest {
    static String canon(String p) throws IOException {
        return new File(p).getCanonicalPath();
    }

    @Test
    public void jdkUtilFindsRealExecutables() throws IOException {
        String home = System.getProperty("java.home");
        JdkUtil j = JdkUtil.getInstance();
        // These checks assume the tests run on a full JDK with `javac` available.
        assertTrue(new File(j.getJdkExecutable("javac")).isFile());
        assertEquals(new File(j.getJdkExecutable("javac")).getName(), "javac");
        assertEquals(canon(j.getJreExecutable("java")), canon(home + "/bin/java"));
        // A tool that cannot be found comes back as its bare name, so a caller can still hand it
        // to the shell search path.
        assertEquals(j.getJreExecutable("no-such-tool"), "no-such-tool");
        assertEquals(j.getJdkExecutable("no-such-tool"), "no-such-tool");
    }

    @Test
    public void jdkUtilPrefersJdkBinOverJreBin() throws IOException {
        // Fake layout: jdk/bin holds javac and java, and jdk/jre/bin holds java and keytool.
        File jdk = Files.createTempDirectory("jdk").toFile();
        File jre = new File(jdk, "jre");
        for (String p : new String[] {"bin/javac", "bin/java", "jre/bin/java", "jre/bin/keytool"}) {
            File f = new File(jdk, p);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        JdkUtil j = JdkUtil.getInstance();
        try {
            // Java home points at the jre directory, so the lookup treats its parent as the JDK.
            j.setJavaHome(jre.getPath());
            assertEquals(canon(j.getJdkExecutable("javac")), canon(jdk + "/bin/javac"));
            // For `java`, JDK lookup takes jdk/bin first, while JRE lookup takes jre/bin.
            assertEquals(canon(j.getJdkExecutable("java")), canon(jdk + "/bin/java"));
            assertEquals(canon(j.getJreExecutable("java")), canon(jre + "/bin/java"));
            // keytool is missing from jdk/bin, so JDK lookup falls back to jre/bin.
            assertEquals(canon(j.getJdkExecutable("keytool")), canon(jre + "/bin/keytool"));
            // JRE lookup never looks in jdk/bin, so javac is not found and the bare name returns.
            assertEquals(j.getJreExecutable("javac"), "javac");
        } finally {
            // The instance is shared, so the real Java home must be restored for other tests.
            j.setJavaHome(System.getProperty("java.home"));
            // Ordered deepest first so each directory is empty when it is deleted; the empty path
            // is the temporary jdk directory itself.
            for (String p : new String[] {"bin/javac", "bin/java", "jre/bin/java", "jre/bin/keytool", "jre/bin", "jre", "bin", ""}) {
                new File(jdk, p).delete();
            }
        }
    }

    static class Disposable extends AutoDisposableFileOutputStream {
        Disposable(String path) throws FileNotFoundException {
            super(path);
        }

        void dispose() {
            // Calls the protected finalizer directly instead of waiting for garbage collection.
            finalize();
        }
    }

    @Test
    public void autoDisposableDeletesOnFinalize() throws IOException {
        File f = File.createTempFile("auto", ".tmp");
        Disposable out = new Disposable(f.getPath());
        out.write(42);
        out.close();
        assertEquals(out.getFile(), f);
        assertEquals(f.length(), 1);
        out.dispose();
        assertFalse(f.exists());
        // A second dispose after the file is gone must not throw.
        out.dispose();
    }

    @Test
    public void factoriesCreateWorkingObjects() throws Exception {
        JavaIoFactory io = new JavaIoFactory();
        File f = io.newFile(File.createTempFile("fac", ".txt").getPath());
        try {
            OutputStream out = io.newFileOutputStream(f);
            out.write("line\n".getBytes("UTF-8"));
            out.close();
            BufferedReader r = io.newBufferedReader(io.newFileReader(f));
            assertEquals(r.readLine(), "line");
            r.close();
            // Buffered streams are stacked with a buffer size of 2 to check that layering still
            // reads the first byte correctly.
            InputStream in = io.newBufferedInputStream(io.newBufferedInputStream(io.newFileInputStream(f)), 2);
            assertEquals(in.read(), 'l');
            in.close();
        } finally {
            f.delete();
        }
        Exception cause = new Exception("c");
        IOException ioe = io.newIOException("m", cause);
        assertEquals(ioe.getMessage(), "m");
        assertSame(ioe.getCause(), cause);

        JavaLangFactory lang = new JavaLangFactory();
        assertSame(lang.getRuntime(), Runtime.getRuntime());
        assertSame(lang.newInterruptedException(cause).getCause(), cause);
        lang.threadSleep(1);

        JavaSecurityFactory sec = new JavaSecurityFactory();
        KeyStore ks = sec.newKeyStore(sec.getKeyStoreDefaultType());
        // `load(null, null)` initializes an empty key store, as the `KeyStore` API requires before
        // use.
        ks.load(null, null);
        assertEquals(ks.size(), 0);
        assertEquals(sec.newSecureRandom("SHA1PRNG").getAlgorithm(), "SHA1PRNG");

        JavaUtilConcurrentFactory conc = new JavaUtilConcurrentFactory();
        CopyOnWriteArrayList<String> l = conc.newCopyOnWriteArrayList();
        List<String> w = conc.widen(l);
        // The widened list is the same object, so the element added through it is visible in `l`.
        w.add("x");
        assertEquals(l.get(0), "x");

        JavaxNetSslFactory ssl = new JavaxNetSslFactory();
        assertEquals(ssl.newSSLContext("TLS").getProtocol(), "TLS");
        String tm = ssl.getTrustManagerFactoryDefaultAlgorithm(), km = ssl.getKeyManagerFactoryDefaultAlgorithm();
        assertEquals(ssl.newTrustManagerFactory(tm).getAlgorithm(), tm);
        assertEquals(ssl.newKeyManagerFactory(km).getAlgorithm(), km);
    }
}
