/*
 * Runs one external merge sort from a source file to a destination. split reads the source in
 * chunks of maxRecordsInMemory records, sorts each chunk in memory and writes it to its own
 * temporary section file. merge then groups those files into partitions of maxOpenFiles - 1 and
 * merges each group into a new temporary file, round after round, until one partition is left,
 * which is merged into a final file. doSort moves that result to the destination. Its finally
 * block deletes any section or partition files still recorded in the two list fields, including
 * after a failure.
 */
package com.torrotix.commons.util.externalsort;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.IO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.Logger;

final class SortOperation<T> {
    
    /*----------------------------------------------------------
     * STATIC VARIABLES
     *---------------------------------------------------------*/
    private static final Logger log =
        Logger.getLogger(SortOperation.class);
    
    /*----------------------------------------------------------
     * INSTANCE VARIABLES
     *---------------------------------------------------------*/
    private final RecordIOFactory<T> factory;
    private final int maxRecordsInMemory;
    private final int maxOpenFiles;
    private final Comparator<? super T> comparator;
    private final File source;
    private final File destination;
    private final TempFileFactory tempFileFactory;
    /**
     * Sorted files awaiting grouping: first the sections from split, then the outputs of each
     * merge round. It is kept as a field so doSort can delete these files if a step fails.
     */
    private ArrayList<File> sectionFiles = new ArrayList<File>();
    /**
     * Groups of files for the current merge round; also kept as a field so their files can be
     * removed after a failure.
     */
    private ArrayList<Partition<T>> partitions = new ArrayList<Partition<T>>();
    
    /*----------------------------------------------------------
     * CONSTRUCTORS
     *---------------------------------------------------------*/
    SortOperation(
        RecordIOFactory<T> factory,
        int maxRecordsInMemory,
        int maxOpenFiles,
        File tempDirectory,
        Comparator<? super T> comparator,
        File source,
        File destination) {
        
        if (maxRecordsInMemory < 2) {
            throw new IllegalArgumentException();
        }
        if (maxOpenFiles < 2) {
            throw new IllegalArgumentException();
        }
        
        this.factory = Check.nonNull(factory, "factory");
        this.maxRecordsInMemory = maxRecordsInMemory;
        this.maxOpenFiles = maxOpenFiles;
        this.comparator = Check.nonNull(comparator, "comparator");
        this.source = Check.nonNull(source, "source");
        this.destination = Check.nonNull(destination, "destination");
        
        // The temporary directory must already be resolved here; DefaultExternalSort substitutes
        // the destination's parent before constructing this class.
        Check.nonNull(tempDirectory, "tempDirectory");
        this.tempFileFactory = new TempFileFactory(tempDirectory);
    }
    
    void doSort()
    throws IOException {
        try {
            split();
            
            File mergeResult;
            // An empty source produces no sections, so the source itself is moved to the
            // destination.
            if (sectionFiles.isEmpty()) {
                mergeResult = source;
            } else {
                mergeResult = merge();
            }
            
            if (log.isDebugEnabled()) {
                log.debug("Moving merge result " + mergeResult
                    + " to destination " + destination);
            }
            IO.move(mergeResult, destination);
        }
        finally {
            for (File f : sectionFiles) {
                f.delete();
            }
            for (Partition<T> p : partitions) {
                p.deleteFiles();
            }
        }
    }
    
    private void split()
    throws IOException {
        long recordCount = 0;
        
        if (log.isDebugEnabled()) {
            log.debug("Splitting " + source);
        }
        RecordReader<T> sourceReader =
            factory.newReader(IO.openInput(source));
        try {
            while (true) {
                if (log.isDebugEnabled()) {
                    log.debug("Reading up to "
                        + maxRecordsInMemory + " records into memory");
                }
                
                // A fresh array holds each chunk; Arrays.sort with a comparator is stable, so
                // equal records keep their source order within a section.
                T[] currentSection =
                    (T[]) new Object[maxRecordsInMemory];
                
                int count = 0;
                T record;
                while ((count < currentSection.length)
                    && ((record = sourceReader.read()) != null)) {
                    
                    recordCount++;
                    currentSection[count++] = record;
                }
                // A chunk with no records means the reader is exhausted. A source of exactly
                // 131072 records with a 65536 limit yields two full sections and ends on the third
                // pass.
                if (count == 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("Split complete: "
                            + recordCount + " records into "
                            + sectionFiles.size() + " sections");
                    }
                    return;
                }
                
                // sort one set of records in memory
                if (log.isDebugEnabled()) {
                    log.debug("Sorting " + count
                        + " records in memory");
                }
                Arrays.sort(currentSection, 0, count, comparator);
                
                File sectionFile = tempFileFactory.newTemporaryFile();
                // The file is recorded before it is written so doSort's cleanup removes it even if
                // writing fails.
                sectionFiles.add(sectionFile);
                
                if (log.isDebugEnabled()) {
                    log.debug("Writing " + count
                        + " record section to " + sectionFile);
                }
                RecordWriter<T> writer =
                    factory.newWriter(IO.openOutput(sectionFile));
                try {
                    for (int i = 0; i < count; i++) {
                        writer.write(currentSection[i]);
                    }
                }
                finally {
                    writer.close();
                }
            }
        }
        finally {
            sourceReader.close();
        }
    }
    
    private File merge()
    throws IOException {
        if (log.isDebugEnabled()) {
            log.debug("Merging " + sectionFiles.size()
                + " sections");
        }
        
        partitions = partition(sectionFiles);
        // Clearing the list leaves these files owned by the partitions, which delete them after
        // merging.
        sectionFiles.clear();
        
        while (partitions.size() > 1) {
            if (log.isDebugEnabled()) {
                log.debug("Merging " + partitions.size()
                    + " partitions");
            }
            
            // start merging partitions to disk
            for (Partition<T> partition : partitions) {
                File partitionFile = tempFileFactory.newTemporaryFile();
                partition.mergeTo(partitionFile);
                if (log.isDebugEnabled()) {
                    log.debug("Partition merged");
                }
                sectionFiles.add(partitionFile);
                // Deleting each partition's inputs right after its merge means files of finished
                // partitions do not stay on disk while the rest of the round runs.
                partition.deleteFiles();
            }
            partitions = partition(sectionFiles);
            sectionFiles.clear();
        }
        
        File finalFile = tempFileFactory.newTemporaryFile();
        Partition<T> finalPartition = partitions.get(0);
        if (log.isDebugEnabled()) {
            log.debug("Merging final partition to " + finalFile);
        }
        // Only this last merge goes through mergeToAndSync; earlier rounds use mergeTo.
        finalPartition.mergeToAndSync(finalFile);
        finalPartition.deleteFiles();
        partitions.clear();
        
        if (log.isDebugEnabled()) {
            log.debug("Merging complete");
        }
        return finalFile;
    }
    
    private ArrayList<Partition<T>> partition(ArrayList<File> sections) {
        ArrayList<Partition<T>> partitions =
            new ArrayList<Partition<T>>();
        // One open file is left for the merge output. With maxOpenFiles 5 and 10 sections, groups
        // of 4, 4 and 2 give 3 files, which then form one group for the final merge.
        int partitionSize = maxOpenFiles - 1;
        int start = 0;
        while (start < sections.size()) {
            int end = Math.min(sections.size(), start + partitionSize);
            ArrayList<File> partitionFiles =
                new ArrayList<File>(sections.subList(start, end));
            partitions.add(new Partition<T>(
                maxRecordsInMemory,
                factory,
                comparator,
                partitionFiles));
            start += partitionSize;
        }
        return partitions;
    }
}
