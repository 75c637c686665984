package com.torrotix.commons.util.externalsort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Factory for {@link RecordReader}s and {@link RecordWriter}s.
 * @param <T>
 *     The type of records to read and write.
 */
public interface RecordIOFactory<T> {
    /**
     * Produces a new {@link RecordReader}.
     *
     * @param input
     *     An input stream.
     * @return
     *     The new {@link RecordReader}.
     * @throws IOException
     *     An exception occurred while creating the reader.
     */
    public RecordReader<T> newReader(InputStream input)
    throws IOException;
    
    /**
     * Produces a new {@link RecordWriter}.
     *
     * @param output
     *     An output stream.
     * @return
     *     The new {@link RecordWriter}.
     * @throws IOException
     *     An exception occurred while creating the writer.
     */
    public RecordWriter<T> newWriter(OutputStream output)
    throws IOException;
}
