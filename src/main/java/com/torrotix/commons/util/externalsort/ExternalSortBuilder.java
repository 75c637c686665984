/*
 * Collects settings for an external sort and produces a DefaultExternalSort from them. The
 * defaults are 65536 records in memory and 5 open files, with no comparator and no temporary
 * directory. Setters for the two limits reject values below their minimums at once. build repeats
 * those checks, adds the check that relates the two limits, and substitutes a NaturalComparator
 * when no comparator was given. Each setter returns the builder so calls can be chained.
 */
package com.torrotix.commons.util.externalsort;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.NaturalComparator;

import java.io.File;
import java.util.Comparator;

public class ExternalSortBuilder<T> {
    
    /*----------------------------------------------------------
     * STATIC VARIABLES
     *---------------------------------------------------------*/
    private static final int MIN_MAX_RECORDS_IN_MEMORY = 2;
    /**
     * With at least 3 open files, one handle is kept for the output and each merge partition holds
     * at least 2 input files, so every merge round reduces the number of files.
     */
    private static final int MIN_MAX_OPEN_FILES = 3;
    
    /*----------------------------------------------------------
     * INSTANCE VARIABLES
     *---------------------------------------------------------*/
    private RecordIOFactory<T> factory;
    private int maxRecordsInMemory = 65536;
    private int maxOpenFiles = 5;
    private Comparator<? super T> comparator;
    /**
     * Left null, the sort falls back to the destination file's parent directory.
     */
    private File tempDirectory;
    
    /*----------------------------------------------------------
     * CONSTRUCTORS
     *---------------------------------------------------------*/
    public ExternalSortBuilder(RecordIOFactory<T> factory) {
        this.factory = Check.nonNull(factory, "factory");
    }
    
    /*----------------------------------------------------------
     * METHODS
     *---------------------------------------------------------*/
    public ExternalSortBuilder<T> factory(RecordIOFactory<T> factory) {
        this.factory = Check.nonNull(factory, "factory");
        return this;
    }
    
    public RecordIOFactory<T> factory() {
        return factory;
    }
    
    public ExternalSortBuilder<T> maxRecordsInMemory(int maxRecordsInMemory) {
        if (maxRecordsInMemory < MIN_MAX_RECORDS_IN_MEMORY) {
            throw new IllegalStateException("maxRecordsInMemory < "
                + MIN_MAX_RECORDS_IN_MEMORY);
        }
        
        this.maxRecordsInMemory = maxRecordsInMemory;
        return this;
    }
    
    public int maxRecordsInMemory() {
        return maxRecordsInMemory;
    }
    
    public ExternalSortBuilder<T> maxOpenFiles(int maxOpenFiles) {
        if (maxOpenFiles < MIN_MAX_OPEN_FILES) {
            throw new IllegalStateException("maxOpenFiles < "
                + MIN_MAX_OPEN_FILES);
        }
        
        this.maxOpenFiles = maxOpenFiles;
        return this;
    }
    
    public int maxOpenFiles() {
        return maxOpenFiles;
    }
    
    /**
     * Accepts null, which restores the default of using the destination's parent directory.
     */
    public ExternalSortBuilder<T> tempDirectory(File tempDirectory) {
        this.tempDirectory = tempDirectory;
        return this;
    }
    
    public File tempDirectory() {
        return tempDirectory;
    }
    
    /**
     * Accepts null; build then substitutes a NaturalComparator.
     */
    public ExternalSortBuilder<T> comparator(Comparator<? super T> comparator) {
        this.comparator = comparator;
        return this;
    }
    
    public Comparator<? super T> comparator() {
        return comparator;
    }
    
    public ExternalSort<T> build() {
        RecordIOFactory<T> factory = this.factory;
        int maxRecordsInMemory = this.maxRecordsInMemory;
        int maxOpenFiles = this.maxOpenFiles;
        File tempDirectory = this.tempDirectory;
        Comparator<? super T> comparator = this.comparator;
        
        if (factory == null) {
            throw new IllegalStateException("factory is not defined");
        }
        if (maxRecordsInMemory < MIN_MAX_RECORDS_IN_MEMORY) {
            throw new IllegalStateException("maxRecordsInMemory < "
                + MIN_MAX_RECORDS_IN_MEMORY);
        }
        if (maxOpenFiles < MIN_MAX_OPEN_FILES) {
            throw new IllegalStateException("maxOpenFiles < "
                + MIN_MAX_OPEN_FILES);
        }
        // Partitions hold maxOpenFiles - 1 files, and Partition rejects more files than
        // maxRecordsInMemory. This pairing is checked here because only here are both values
        // known, whatever order the setters were called in. For example, 5 open files need at
        // least 4 records in memory.
        if (maxRecordsInMemory < maxOpenFiles - 1) {
            throw new IllegalStateException("maxRecordsInMemory < maxOpenFiles");
        }
        
        if (comparator == null) {
            comparator = new NaturalComparator<>();
        }
        
        return new DefaultExternalSort<T>(
            factory,
            maxRecordsInMemory,
            maxOpenFiles,
            tempDirectory,
            comparator);
    }
}
