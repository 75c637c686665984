package com.torrotix.commons.util.externalsort;

import java.io.Closeable;
import java.io.IOException;

/**
 * A persistent collector of records.
 *
 * @param <T>
 *     The type of records to write.
 */
public interface RecordWriter<T>
extends Closeable {
    /**
     * Write a single record.
     *
     * @param record
     *     The record to write.
     * @throws IOException
     *     The record could not be written.
     */
    public void write(T record)
    throws IOException;
    
    /**
     * Closes the writer.
     * @throws IOException
     *     The target output could not be closed.
     */
    @Override
    public void close()
    throws IOException;
}
