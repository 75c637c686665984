package com.torrotix.commons.util.externalsort;

import java.io.File;
import java.io.IOException;

/**
 * A tool for sorting large data through files stored in RecordIO format.
 * @param <T>
 *     The type of records in the sorted file.
 */
public interface ExternalSort<T> {
    /**
     * Sorts a file in place.
     * @param source
     *     The source file.
     * @throws IOException
     *     An error occurred.
     */
    public void sort(File source)
    throws IOException;
    
    /**
     * Sorts a file, possibly into another file.
     * @param source
     *     The source file.
     * @param destination
     *     The destination file.
     * @throws IOException
     *     An error occurred.
     */
    public void sort(File source, File destination)
    throws IOException;
}
