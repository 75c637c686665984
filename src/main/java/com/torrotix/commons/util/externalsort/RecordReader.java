package com.torrotix.commons.util.externalsort;

import java.io.Closeable;
import java.io.IOException;

/**
 * A {@link Closeable} supplier of records.
 *
 * @param <T>
 *     The type of records to read.
 */
public interface RecordReader<T>
extends Closeable {
    /**
     * Reads the next record, or returns null if the source is depleted.
     *
     * @return
     *     The next record, or {@code null} if there isn't one.
     * @throws IOException
     *     The source input could not be read from.
     */
    public T read()
    throws IOException;
    
    /**
     * Closes the reader.
     * @throws IOException
     *     The source input could not be closed.
     */
    @Override
    public void close()
    throws IOException;
}
