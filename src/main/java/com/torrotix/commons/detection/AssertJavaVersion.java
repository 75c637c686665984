/*
 * Verifies that the running JVM is at least 1.3, 1.4, 1.5 or 1.6 by loading a class that the
 * requested version introduced, so a missing class means an older runtime. main needs exactly one
 * argument and passes it to assertMinimumVersion, which turns ClassNotFoundException into the
 * checked MinimumJvmVersionException.
 */
package com.torrotix.commons.detection;

public final class AssertJavaVersion {
    public static final String VER_1_3 = "1.3";
    public static final String VER_1_4 = "1.4";
    public static final String VER_1_5 = "1.5";
    public static final String VER_1_6 = "1.6";

    public static class MinimumJvmVersionException extends Exception {
        private static final long serialVersionUID = 6248003820958838606L;

        public MinimumJvmVersionException(String message) {
            super(message);
        }
    }

    public static void main(final String[] args) throws MinimumJvmVersionException {
        if (args.length != 1) {
            throw new IllegalArgumentException("Must specifiy the minimum version of java");
        }
        final String minVer = args[0];
        assertMinimumVersion(minVer);
    }

    /**
     * Checks that the running JVM provides a class introduced in the given version.
     * @param minVer minimum required java version
     * @throws MinimumJvmVersionException if the running JVM is older
     */
    public static void assertMinimumVersion(final String minVer) throws MinimumJvmVersionException {
        try {
            if (VER_1_3.equals(minVer)) {
                Class.forName("java.lang.StrictMath");
            } else if (VER_1_4.equals(minVer)) {
                Class.forName("java.nio.Buffer");
            } else if (VER_1_5.equals(minVer)) {
                Class.forName("java.lang.ProcessBuilder");
            } else if (VER_1_6.equals(minVer)) {
                Class.forName("java.util.Deque");
            } else {
                // Any other string, such as "1.7" or "8", is rejected; this exception is not
                // caught below and reaches the caller unchanged.
                throw new IllegalArgumentException("Unknown minimum specified java version " + minVer);
            }
        }
        catch (final ClassNotFoundException e) {
            // The message puts the actual runtime, read from the java.version property, beside the
            // requested minimum.
            throw new MinimumJvmVersionException(
                    System.getProperty("java.version") + " does not appear to meet the minimum requirement of "
                            + minVer);
        }
    }

    private AssertJavaVersion() {
    }
}
