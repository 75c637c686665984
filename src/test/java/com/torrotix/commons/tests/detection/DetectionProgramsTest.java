/*
 * Runs each small detection program against chosen system property values and checks what it
 * prints or throws. The helper `run` swaps in a temporary value for one property and a capturing
 * `System.out`, runs a body, and restores both afterwards, so tests do not leak state into one
 * another. Data providers feed inputs: Java versions, bad argument lists, raw `os.arch` and
 * `os.name` strings, each paired with the expected short name or message.
 */
package com.torrotix.commons.tests.detection;

import com.torrotix.commons.detection.AssertJavaVersion;
import com.torrotix.commons.detection.GetArch;
import com.torrotix.commons.detection.GetOs;
import com.torrotix.commons.detection.GetSSLKeyManagerFactoryDefaultAlgorithm;
import com.torrotix.commons.detection.GetSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class DetectionProgramsTest {
    /**
     * A body that may throw anything, so `run` can wrap both the static getters and the `main`
     * methods.
     */
    interface Main {
        void run() throws Throwable;
    }

    /** Runs body with system property name set to value, puts it back, returns what body printed. */
    static String run(String name, String value, Main body) throws Throwable {
        // Keep the real stream so the finally block can put it back even if the body throws.
        PrintStream out = System.out;
        // May be null when the property was unset; the finally block then clears the property
        // instead of setting it to null.
        String old = System.getProperty(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setProperty(name, value);
        // Autoflush is on and the encoding is UTF-8, matching the decode below, so non-ASCII
        // output survives the round trip.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            body.run();
        }
        finally {
            System.setOut(out);
            if (old == null) {
                System.clearProperty(name);
            }
            else {
                System.setProperty(name, old);
            }
        }
        // Read only after `System.out` is restored, so nothing else can write into the buffer.
        return bytes.toString("UTF-8");
    }

    @DataProvider
    public Object[][] versions() {
        // Every version listed here must be accepted without an exception.
        return new Object[][] { { "1.3" }, { "1.4" }, { "1.5" }, { "1.6" } };
    }

    @Test(dataProvider = "versions")
    public void assertJavaVersionAcceptsKnownVersions(String version) throws Exception {
        AssertJavaVersion.main(new String[] { version });
    }

    @DataProvider
    public Object[][] badArgs() {
        // Each row pairs arguments with the exact message expected: an unknown version, no
        // argument, or more than one argument.
        return new Object[][] { { new String[] { "1.7" }, "Unknown minimum specified java version 1.7" },
                { new String[0], "Must specifiy the minimum version of java" },
                { new String[] { "1.5", "1.6" }, "Must specifiy the minimum version of java" } };
    }

    @Test(dataProvider = "badArgs")
    public void assertJavaVersionRefusesOtherArguments(String[] args, String message) throws Exception {
        try {
            AssertJavaVersion.main(args);
            // Reached only if no exception was thrown; the argument list becomes the failure
            // message.
            Assert.fail(Arrays.toString(args));
        }
        catch (IllegalArgumentException e) {
            Assert.assertEquals(e.getMessage(), message);
        }
    }

    @DataProvider
    public Object[][] arches() {
        // Several raw names fold into one family, for example "amd64" and "x86_64" both become
        // "x64"; a name outside every family, such as "s390x", yields "unknown".
        return new Object[][] { { "amd64", "x64" }, { "x86_64", "x64" }, { "i386", "x86" }, { "x86", "x86" },
                { "i686", "x86" }, { "IA64", "ia64" }, { "ppc64", "ppc" }, { "PowerPC", "ppc" },
                { "sparcv9", "sparc" }, { "PA_RISC", "parisc" }, { "alpha", "alpha" }, { "mips64el", "mips" },
                { "arm", "arm" }, { "aarch64", "arm" }, { "s390x", "unknown" } };
    }

    @Test(dataProvider = "arches")
    public void getArchMapsOsArch(String arch, final String expected) throws Throwable {
        Assert.assertEquals(run("os.arch", arch, new Main() {
            public void run() throws Throwable {
                System.out.print(GetArch.getArch());
            }
        }), expected);
    }

    @DataProvider
    public Object[][] oses() {
        // "Mac OS X" and "Mac OS" map to different results, so the longer name must be
        // distinguished from its prefix; "Digital Unix" and "OSF1" share one result; "Plan9" falls
        // through to "unknown".
        return new Object[][] { { "Windows 10", "windows" }, { "OS/2", "os2" }, { "NetWare", "netware" },
                { "Mac OS X", "macosx" }, { "Mac OS", "mac" }, { "SunOS", "solaris" }, { "AIX", "aix" },
                { "HP-UX", "hpux" }, { "QNX", "qnx" }, { "Linux", "linux" }, { "z/OS", "zos" },
                { "OS/400", "os400" }, { "OpenVMS", "vms" }, { "FreeBSD", "freebsd" }, { "IRIX", "irix" },
                { "Digital Unix", "osf1" }, { "OSF1", "osf1" }, { "Plan9", "unknown" } };
    }

    @Test(dataProvider = "oses")
    public void getOsMapsOsName(String name, final String expected) throws Throwable {
        Assert.assertEquals(run("os.name", name, new Main() {
            public void run() throws Throwable {
                System.out.print(GetOs.getOs());
            }
        }), expected);
    }

    @Test
    public void mainsPrintArchAndOs() throws Throwable {
        // `main` ends with a line separator, so the expected text adds the platform one.
        String nl = System.getProperty("line.separator");
        Assert.assertEquals(run("os.arch", "amd64", new Main() {
            public void run() throws Throwable {
                GetArch.main(new String[0]);
            }
        }), "x64" + nl);
        Assert.assertEquals(run("os.name", "Linux", new Main() {
            public void run() throws Throwable {
                GetOs.main(new String[0]);
            }
        }), "linux" + nl);
    }

    @Test
    public void printsKeyManagerDefaultAlgorithm() throws Throwable {
        // The property set here is arbitrary; `run` simply needs some name, and the program reads
        // none of it.
        Assert.assertEquals(run("detection.test", "x", new Main() {
            public void run() throws Throwable {
                GetSSLKeyManagerFactoryDefaultAlgorithm.main(new String[0]);
            }
        }).trim(), KeyManagerFactory.getDefaultAlgorithm());
    }

    @Test
    public void printsEveryPropertyEscaped() throws Throwable {
        // The value holds a newline, a double quote and a character above ASCII, so each escaping
        // path is exercised.
        String out = run("detection.test", "a\nb\"c\u00e9", new Main() {
            public void run() throws Throwable {
                GetSystemProperties.main(new String[0]);
            }
        });
        Assert.assertTrue(out.contains("detection.test=a\\nb\\\"c\\u00E9" + System.getProperty("line.separator")), out);
        Assert.assertTrue(out.contains("java.version=" + System.getProperty("java.version")), out);
    }
}
