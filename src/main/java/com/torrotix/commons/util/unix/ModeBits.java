/*
 * Names the twelve Unix file-mode bits as int constants, with one predicate per bit that tests a
 * mode value through Bits.isSet. Each constant is a distinct power of two, so constants can be
 * combined with the | operator.
 */
package com.torrotix.commons.util.unix;

import com.torrotix.commons.util.Bits;

public final class ModeBits {
    // file mode bits
    public static final int SETUID = 2048;
    public static final int SETGID = 1024;
    public static final int STICKY = 512;
    public static final int USER_R = 256;
    public static final int USER_W = 128;
    public static final int USER_X = 64;
    public static final int GROUP_R = 32;
    public static final int GROUP_W = 16;
    public static final int GROUP_X = 8;
    public static final int OTHER_R = 4;
    public static final int OTHER_W = 2;
    public static final int OTHER_X = 1;

    public static boolean isSetUid(int mode) {
        return Bits.isSet(mode, SETUID);
    }

    public static boolean isSetGid(int mode) {
        return Bits.isSet(mode, SETGID);
    }

    public static boolean isSticky(int mode) {
        return Bits.isSet(mode, STICKY);
    }

    public static boolean isUserReadable(int mode) {
        return Bits.isSet(mode, USER_R);
    }

    public static boolean isUserWritable(int mode) {
        return Bits.isSet(mode, USER_W);
    }

    public static boolean isUserExecutable(int mode) {
        return Bits.isSet(mode, USER_X);
    }

    public static boolean isGroupReadable(int mode) {
        return Bits.isSet(mode, GROUP_R);
    }

    public static boolean isGroupWritable(int mode) {
        return Bits.isSet(mode, GROUP_W);
    }

    public static boolean isGroupExecutable(int mode) {
        return Bits.isSet(mode, GROUP_X);
    }

    public static boolean isOtherReadable(int mode) {
        return Bits.isSet(mode, OTHER_R);
    }

    public static boolean isOtherWritable(int mode) {
        return Bits.isSet(mode, OTHER_W);
    }

    public static boolean isOtherExecutable(int mode) {
        return Bits.isSet(mode, OTHER_X);
    }

    /**
     * Throwing here keeps instances from being created even through reflection.
     */
    private ModeBits() {
        throw new UnsupportedOperationException();
    }
}
