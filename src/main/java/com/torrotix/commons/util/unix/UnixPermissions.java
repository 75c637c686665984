/*
 * Holds a fixed Unix permission mode together with an owner user and group, built from a number,
 * an octal string or ls-style text. The text and octal factories first parse to an int, and every
 * factory then goes through createFromNumeric to the private constructor, which range-checks the
 * mode and trims the names. The mode int is the only permission state kept. The is* queries test
 * single bits of it through ModeBits, and getTextMode rebuilds ls-style text from those queries.
 */
package com.torrotix.commons.util.unix;

import com.torrotix.commons.util.Bits;
import com.torrotix.commons.util.Check;

import java.util.regex.Pattern;

public final class UnixPermissions {
    private static final String READ = "(?:-|r)";
    private static final String WRITE = "(?:-|w)";
    private static final String SEXEC = "(?:-|x|s|S)";
    private static final String TEXEC = "(?:-|x|t|T)";
    /**
     * Matches exactly ten characters: any first character, then three read/write/execute triplets.
     * The user and group execute slots also accept s/S, and the other slot accepts t/T, so
     * "drwsr-xr-T" matches while the nine-character "-rwxrwxrw" does not.
     */
    private static final Pattern MODE_PATTERN =
        Pattern.compile(
            "." +
            UnixPermissions.READ +
            UnixPermissions.WRITE +
            UnixPermissions.SEXEC +
            UnixPermissions.READ +
            UnixPermissions.WRITE +
            UnixPermissions.SEXEC +
            UnixPermissions.READ +
            UnixPermissions.WRITE +
            UnixPermissions.TEXEC);
    /**
     * No parsing happens here; the constructor does the range and null checks.
     */
    public static UnixPermissions createFromNumeric(int mode, String user, String group) {
        return new UnixPermissions(mode, user, group);
    }
    public static UnixPermissions createFromText(String mode, String user, String group) throws ModeParseException {
        Check.nonNull(mode, "mode");
        // Trimming before the pattern check lets surrounding whitespace through.
        return UnixPermissions.createFromNumeric(parseTextMode(mode.trim()), user, group);
    }
    public static UnixPermissions createFromOctal(String mode, String user, String group) throws ModeParseException {
        Check.nonNull(mode, "mode");
        try {
            // Radix 8, so "755" gives 493; a signed value such as "-1" also parses, and the
            // constructor then rejects it with IllegalArgumentException rather than
            // ModeParseException.
            int numericMode = Integer.parseInt(mode.trim(), 8);
            return UnixPermissions.createFromNumeric(numericMode, user, group);
        }
        catch (NumberFormatException e) {
            // Digits 8 or 9, letters or an empty string end up here, wrapped with the untrimmed
            // input.
            throw new ModeParseException("Invalid mode: " + mode, e);
        }
    }
    /**
     * Zero-padded to four octal digits, so 493 becomes "0755".
     */
    static String toOctal(int mode) {
        return String.format("%04o", mode);
    }
    /**
     * Expects an already-trimmed string; the character at index 0 is only required to exist and
     * never affects the result.
     */
    static int parseTextMode(String modeStr) throws ModeParseException {
        if (!UnixPermissions.MODE_PATTERN.matcher(modeStr).matches())
            throw new ModeParseException("Invalid mode: " + modeStr);
        int mode = 0;
        // Indices 1 to 9 hold the user, group and other triplets; the pattern match guarantees
        // length ten, so charAt cannot fail.
        char ur = modeStr.charAt(1);
        char uw = modeStr.charAt(2);
        char ux = modeStr.charAt(3);
        char gr = modeStr.charAt(4);
        char gw = modeStr.charAt(5);
        char gx = modeStr.charAt(6);
        char or = modeStr.charAt(7);
        char ow = modeStr.charAt(8);
        char ox = modeStr.charAt(9);
        // set-bits
        mode = Bits.set(mode, ModeBits.SETUID, ux == 'S' || ux == 's');
        mode = Bits.set(mode, ModeBits.SETGID, gx == 'S' || gx == 's');
        mode = Bits.set(mode, ModeBits.STICKY, ox == 'T' || ox == 't');
        // user mode
        mode = Bits.set(mode, ModeBits.USER_R, ur == 'r');
        mode = Bits.set(mode, ModeBits.USER_W, uw == 'w');
        // Lower-case s means set-id plus execute, and upper-case S means set-id without execute,
        // so "rwS" sets USER_R, USER_W and SETUID but leaves USER_X clear.
        mode = Bits.set(mode, ModeBits.USER_X, ux == 'x' || ux == 's');
        // group mode
        mode = Bits.set(mode, ModeBits.GROUP_R, gr == 'r');
        mode = Bits.set(mode, ModeBits.GROUP_W, gw == 'w');
        mode = Bits.set(mode, ModeBits.GROUP_X, gx == 'x' || gx == 's');
        // other mode
        mode = Bits.set(mode, ModeBits.OTHER_R, or == 'r');
        mode = Bits.set(mode, ModeBits.OTHER_W, ow == 'w');
        // Both t and T set STICKY above; only t also sets OTHER_X, following the s/S rule.
        mode = Bits.set(mode, ModeBits.OTHER_X, ox == 'x' || ox == 't');
        return mode;
    }
    /**
     * The only permission state; every query and both renderings derive from it.
     */
    private final int mode;
    private final String user;
    private final String group;
    private UnixPermissions(int mode, String user, String group) {
        // Accepts the twelve bits from octal 0000 to 7777; 010000 or any negative value throws.
        if (mode < 0 || mode > 07777)
            throw new IllegalArgumentException(String.format("Invalid mode %04o", mode));
        this.mode = mode;
        // A null user or group is rejected by Check.nonNull, and names are stored trimmed, so "
        // root " becomes "root".
        this.user = Check.nonNull(user, "user").trim();
        this.group = Check.nonNull(group, "group").trim();
    }

    @Override
    public String toString() {
        // Text mode, a space, then user:group.
        return getTextMode() + " " + getUser() + ":" + getGroup();
    }

    public int getMode() {
        return mode;
    }

    public String getOctalMode() {
        return toOctal(getMode());
    }

    public String getTextMode() {
        StringBuilder builder = new StringBuilder();
        // The type character is not stored, so it is always '-' whatever character the parsed text
        // began with.
        builder.append('-');
        // user
        builder.append(isUserReadable() ? 'r' : '-');
        builder.append(isUserWritable() ? 'w' : '-');
        // Execute and set-id share one slot: s for both, x for execute only, S for set-id only, -
        // for neither; group follows the same scheme, and other uses t/T with sticky.
        if (isUserExecutable() && isSetUid())
            builder.append('s');
        else if (isUserExecutable())
            builder.append('x');
        else if (isSetUid())
            builder.append('S');
        else
            builder.append('-');
        // group
        builder.append(isGroupReadable() ? 'r' : '-');
        builder.append(isGroupWritable() ? 'w' : '-');
        if (isGroupExecutable() && isSetGid())
            builder.append('s');
        else if (isGroupExecutable())
            builder.append('x');
        else if (isSetGid())
            builder.append('S');
        else
            builder.append('-');
        // other
        builder.append(isOtherReadable() ? 'r' : '-');
        builder.append(isOtherWritable() ? 'w' : '-');
        if (isOtherExecutable() && isSticky())
            builder.append('t');
        else if (isOtherExecutable())
            builder.append('x');
        else if (isSticky())
            builder.append('T');
        else
            builder.append('-');
        return builder.toString();
    }

    public String getUser() {
        return user;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Each query tests one bit of the stored mode through ModeBits.
     */
    public boolean isSetUid() {
        return ModeBits.isSetUid(getMode());
    }

    public boolean isSetGid() {
        return ModeBits.isSetGid(getMode());
    }

    public boolean isSticky() {
        return ModeBits.isSticky(getMode());
    }

    public boolean isUserReadable() {
        return ModeBits.isUserReadable(getMode());
    }

    public boolean isUserWritable() {
        return ModeBits.isUserWritable(getMode());
    }

    public boolean isUserExecutable() {
        return ModeBits.isUserExecutable(getMode());
    }

    public boolean isGroupReadable() {
        return ModeBits.isGroupReadable(getMode());
    }

    public boolean isGroupWritable() {
        return ModeBits.isGroupWritable(getMode());
    }

    public boolean isGroupExecutable() {
        return ModeBits.isGroupExecutable(getMode());
    }

    public boolean isOtherReadable() {
        return ModeBits.isOtherReadable(getMode());
    }

    public boolean isOtherWritable() {
        return ModeBits.isOtherWritable(getMode());
    }

    public boolean isOtherExecutable() {
        return ModeBits.isOtherExecutable(getMode());
    }
}
