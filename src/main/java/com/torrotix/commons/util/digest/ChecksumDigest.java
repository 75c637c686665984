/*
 * Adapts a java.util.zip Checksum to the MessageDigest API so 32-bit checksums can be used where a
 * digest is expected. Updates feed the checksum directly; digest() returns its value as four
 * big-endian bytes and resets it.
 */
package com.torrotix.commons.util.digest;

import com.torrotix.commons.util.Check;

import java.security.MessageDigest;
import java.util.zip.Checksum;

public class ChecksumDigest
    extends MessageDigest
{
    private final Checksum checksum;

    protected ChecksumDigest(String algorithm, Checksum checksum) {
        super(algorithm);
        Check.nonBlank(algorithm, "algorithm name");
        Check.nonNull(checksum, "checksum");

        this.checksum = checksum;
    }

    @Override
    protected byte[] engineDigest() {
        long l = checksum.getValue();
        checksum.reset();

        return longToByteArray(l);
    }

    @Override
    protected void engineReset() {
        checksum.reset();
    }

    @Override
    protected void engineUpdate(byte input) {
        checksum.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        checksum.update(input, offset, len);
    }

    /**
     * Reads the current value without resetting, unlike digest(), so further updates keep
     * accumulating.
     */
    public long digestLong() {
        return checksum.getValue();
    }

    /**
     * Keeps only the low 32 bits, most significant first: a value of 0x12345678 yields bytes 12,
     * 34, 56, 78.
     */
    private byte[] longToByteArray(long l) {
        byte[] bytes = new byte[4];

        bytes[0] = getByte(l, 3);
        bytes[1] = getByte(l, 2);
        bytes[2] = getByte(l, 1);
        bytes[3] = getByte(l, 0);

        return bytes;
    }

    private byte getByte(long l, int byteOffset) {
        int bitOffset = byteOffset * 8;

        return (byte) ((l & (0xFF << bitOffset)) >> bitOffset);
    }
}
