/*
 * Holds a 12-bit umask and applies it to permission modes. The global instance is built at class
 * initialization from an octal system property, falling back to 0022 when the property is absent
 * or does not parse. The value is volatile, so a set on one thread is visible to others; copy
 * gives an independent instance.
 */
package com.torrotix.commons.util.unix;

public class UMask {
    /**
     * Runs before the fields below are assigned, but those are compile-time constants and are
     * inlined, so createFromSystem sees their values.
     */
    private static final UMask globalInstance = createFromSystem();

    private static final int MASK = 07777;

    private static final String DEFAULT_UMASK = "0022";
    private static final String UMASK_KEY = "com.torrotix.process.unix.umask";

    public static UMask getGlobalInstance() {
        return globalInstance;
    }

    public static UMask create(int mode) {
        return new UMask(mode);
    }

    public static UMask createFromSystem() {
        int umask;
        try {
            // Parsed in base 8; a value such as "abc" falls back to 0022, while "-1" parses and is
            // then masked to 07777.
            umask = Integer.parseInt(System.getProperty(UMASK_KEY, DEFAULT_UMASK), 8);
        }
        catch (NumberFormatException e) {
            umask = Integer.parseInt(DEFAULT_UMASK, 8);
        }
        return create(umask);
    }

    public static UMask createFromGlobalInstance() {
        return getGlobalInstance().copy();
    }

    private volatile int value;

    private UMask(int value) {
        this.value = value & MASK;
    }

    public UMask copy() {
        return new UMask(value);
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value & MASK;
    }

    public int getMode(int mode) {
        // Clears each umask bit from the mode: 0666 with umask 0022 gives 0644.
        return mode & ~get() & MASK;
    }
}
