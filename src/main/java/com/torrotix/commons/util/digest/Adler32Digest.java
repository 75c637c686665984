package com.torrotix.commons.util.digest;

import java.util.zip.Adler32;

/**
 * A {@link MessageDigest} implementation that uses Adler32 checksum as the digest function.
 */
public class Adler32Digest
    extends ChecksumDigest
{
    protected static final String ALGORITHM = "Adler32";

    public Adler32Digest() {
        super(ALGORITHM, new Adler32());
    }
}
