/*
 * Holds a permission mode and a mask, both within 0 to 07777, and renders them as chmod-style
 * symbolic clauses. toString emits one clause per bit set in the mask, using "+" if the bit is set
 * in the mode and "-" otherwise. Clauses come in a fixed order (setuid, setgid, sticky, then user,
 * group and other read/write/execute) and are joined by commas. For example, mode 0644 with mask
 * 0700 gives "u+r,u+w,u-x". A mask of 0 gives an empty string.
 */
package com.torrotix.commons.util.unix;

import com.torrotix.commons.util.Bits;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents symbolic file permissions.
 */
public class SymbolicMode {
    /**
     * Bits to grant; only positions also set in mask affect the output.
     */
    final int mode;
    /**
     * Bits the symbolic form mentions; any bit outside it is left out of the output entirely.
     */
    final int mask;

    public static SymbolicMode createFromNumeric(int mode, int mask) {
        return new SymbolicMode(mode,
                                mask);
    }

    private SymbolicMode(int mode, int mask) {
        // Anything above the twelve mode bits or negative is rejected; for example, 010000 fails
        // with the message "Invalid mode 10000".
        if (mode < 0 || mode > 07777) {
            throw new IllegalArgumentException(String.format("Invalid mode %04o", mode));
        }
        if (mask < 0 || mask > 07777) {
            throw new IllegalArgumentException(String.format("Invalid mask %04o", mask));
        }
        this.mode = mode;
        this.mask = mask;
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<String>();
        if (isSetMask(ModeBits.SETUID)) {
            parts.add("u" + (isSetMode(ModeBits.SETUID) ? "+" : "-") + "s");
        }
        if (isSetMask(ModeBits.SETGID)) {
            parts.add("g" + (isSetMode(ModeBits.SETGID) ? "+" : "-") + "s");
        }
        if (isSetMask(ModeBits.STICKY)) {
            // The sticky clause carries no user, group or other letter, giving just "+t" or "-t".
            parts.add((isSetMode(ModeBits.STICKY) ? "+" : "-") + "t");
        }
        if (isSetMask(ModeBits.USER_R)) {
            parts.add("u" + (isSetMode(ModeBits.USER_R) ? "+" : "-") + "r");
        }
        if (isSetMask(ModeBits.USER_W)) {
            parts.add("u" + (isSetMode(ModeBits.USER_W) ? "+" : "-") + "w");
        }
        if (isSetMask(ModeBits.USER_X)) {
            parts.add("u" + (isSetMode(ModeBits.USER_X) ? "+" : "-") + "x");
        }
        if (isSetMask(ModeBits.GROUP_R)) {
            parts.add("g" + (isSetMode(ModeBits.GROUP_R) ? "+" : "-") + "r");
        }
        if (isSetMask(ModeBits.GROUP_W)) {
            parts.add("g" + (isSetMode(ModeBits.GROUP_W) ? "+" : "-") + "w");
        }
        if (isSetMask(ModeBits.GROUP_X)) {
            parts.add("g" + (isSetMode(ModeBits.GROUP_X) ? "+" : "-") + "x");
        }
        if (isSetMask(ModeBits.OTHER_R)) {
            parts.add("o" + (isSetMode(ModeBits.OTHER_R) ? "+" : "-") + "r");
        }
        if (isSetMask(ModeBits.OTHER_W)) {
            parts.add("o" + (isSetMode(ModeBits.OTHER_W) ? "+" : "-") + "w");
        }
        if (isSetMask(ModeBits.OTHER_X)) {
            parts.add("o" + (isSetMode(ModeBits.OTHER_X) ? "+" : "-") + "x");
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> i = parts.iterator();
        // The first clause is appended without a comma and every later one with a leading comma,
        // so there is no trailing separator.
        if (i.hasNext()) {
            sb.append(i.next());
        }
        while (i.hasNext()) {
            sb.append(',').append(i.next());
        }
        return sb.toString();
    }

    private int getMode() {
        return mode;
    }

    private int getMask() {
        return mask;
    }

    private boolean isSetMask(int bit) {
        return Bits.isSet(getMask(), bit);
    }

    private boolean isSetMode(int bit) {
        return Bits.isSet(getMode(), bit);
    }
}
