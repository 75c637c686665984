package com.torrotix.commons.util.digest;

import java.util.zip.CRC32;

/**
 * A {@link MessageDigest} implementation that uses a CRC32 checksum as the digest function.
 */
public class CRC32Digest
    extends ChecksumDigest
{
    protected static final String ALGORITHM = "CRC32";

    public CRC32Digest() {
        super(ALGORITHM, new CRC32());
    }
}
