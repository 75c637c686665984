/*
 * Runs each sort by building a fresh SortOperation from the stored settings, so one instance can
 * serve many calls and carries no state between them. When no temporary directory is configured,
 * each call uses the destination's parent directory for intermediate files. With debug logging on,
 * each sort is timed and its duration logged whether it succeeds or throws.
 */
package com.torrotix.commons.util.externalsort;

import com.torrotix.commons.util.Check;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

import org.apache.log4j.Logger;

final class DefaultExternalSort<T>
implements ExternalSort<T> {
    
    /*----------------------------------------------------------
     * STATIC VARIABLES
     *---------------------------------------------------------*/
    private static final Logger log =
        Logger.getLogger(DefaultExternalSort.class);
    
    /*----------------------------------------------------------
     * INSTANCE VARIABLES
     *---------------------------------------------------------*/
    private final RecordIOFactory<T> factory;
    private final int maxRecordsInMemory;
    private final int maxOpenFiles;
    /**
     * May be null; sort(File, File) then picks the destination's parent directory for that call.
     */
    private final File tempDirectory;
    private final Comparator<? super T> comparator;
    
    /*----------------------------------------------------------
     * CONSTRUCTORS
     *---------------------------------------------------------*/
    DefaultExternalSort(
        RecordIOFactory<T> factory,
        int maxRecordsInMemory,
        int maxOpenFiles,
        File tempDirectory,
        Comparator<? super T> comparator) {
        
        // Both limits are rejected below 2 with no message; SortOperation repeats the same checks.
        if (maxRecordsInMemory < 2) {
            throw new IllegalArgumentException();
        }
        if (maxOpenFiles < 2) {
            throw new IllegalArgumentException();
        }
        
        this.factory = Check.nonNull(factory, "factory");
        this.maxRecordsInMemory = maxRecordsInMemory;
        this.maxOpenFiles = maxOpenFiles;
        this.tempDirectory = tempDirectory;
        this.comparator = Check.nonNull(comparator, "comparator");
    }
    
    /*----------------------------------------------------------
     * METHODS
     *---------------------------------------------------------*/
    public void sort(File source)
    throws IOException {
        // Sorting in place passes the same file as source and destination, so the final move in
        // SortOperation.doSort replaces the source with the sorted result.
        sort(source, source);
    }
    
    public void sort(File source, File destination)
    throws IOException {
        File tempDirectory = this.tempDirectory;
        if (tempDirectory == null) {
            // getAbsoluteFile resolves a relative destination first, so a bare name such as
            // "out.dat" still yields the working directory as its parent instead of null.
            tempDirectory = destination.getAbsoluteFile().getParentFile();
        }
        
        SortOperation<T> operation = new SortOperation<T>(
            factory,
            maxRecordsInMemory,
            maxOpenFiles,
            tempDirectory,
            comparator,
            source,
            destination);
        
        if (log.isDebugEnabled()) {
            log.debug("Starting sort");
        }
        // The start time is taken before doSort so the finally block can log the elapsed time even
        // when the sort throws.
        long start = System.currentTimeMillis();
        try {
            operation.doSort();
        }
        finally {
            long duration = System.currentTimeMillis() - start;
            if (log.isDebugEnabled()) {
                log.debug("Sort completed in "
                    + duration + "ms");
            }
        }
    }
}
