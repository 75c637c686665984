/*
 * Reduces the os.arch system property to one of a few short architecture names through ordered,
 * case-insensitive substring tests, and prints the result when run directly. The first matching
 * branch wins, and a name matching none gives "unknown".
 */
package com.torrotix.commons.detection;

import java.util.Locale;

public final class GetArch {
    public static void main(final String[] args) throws Throwable {
        System.out.println(getArch());
    }

    public static String getArch() {
        String result;
        // Lowercasing with Locale.US keeps the tests independent of the default locale; a Turkish
        // locale, for instance, would lowercase 'I' to a dotless i.
        final String arch = System.getProperty("os.arch").toLowerCase(Locale.US);
        // The 64-bit names come first because "x86_64" also contains "x86"; tested here it gives
        // "x64", while "i386" falls through to "x86".
        if ((arch.indexOf("amd64") > -1) ||
                (arch.indexOf("x64") > -1) ||
                (arch.indexOf("x86_64") > -1)) {
            result = "x64";
        } else if ((arch.indexOf("x86") > -1) ||
                (arch.indexOf("386") > -1) ||
                (arch.indexOf("486") > -1) ||
                (arch.indexOf("586") > -1) ||
                (arch.indexOf("686") > -1) ||
                (arch.indexOf("pentium") > -1)) {
            result = "x86";
        } else if (arch.indexOf("ia64") > -1 ||
                (arch.indexOf("itanium") > -1) ||
                (arch.indexOf("ia-64") > -1)) {
            result = "ia64";
        } else if (arch.indexOf("ppc") > -1 ||
                (arch.indexOf("powerpc") > -1)) {
            result = "ppc";
        } else if (arch.indexOf("sparc") > -1) {
            result = "sparc";
        } else if (arch.indexOf("parisc") > -1 ||
                (arch.indexOf("pa_risc") > -1) ||
                (arch.indexOf("pa-risc") > -1)) {
            result = "parisc";
        } else if (arch.indexOf("alpha") > -1) {
            result = "alpha";
        } else if (arch.indexOf("mips") > -1) {
            result = "mips";
        } else if (arch.indexOf("arm") > -1 ||
                (arch.indexOf("aarch64") > -1)) {
            // Substring test, so any name containing "arm", and the 64-bit "aarch64", maps to
            // "arm".
            result = "arm";
        } else {
            result = "unknown";
        }

        return result;
    }

    private GetArch() {
    }
}
