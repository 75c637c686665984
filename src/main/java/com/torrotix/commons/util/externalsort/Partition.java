/*
 * Merges a group of sorted files into one sorted output. When the group holds a single file, that
 * file is moved into place. Otherwise one RecordBuffer is opened per input, empty inputs are
 * dropped, and the smallest current record is written repeatedly until every buffer is exhausted.
 * The budget of maxRecordsInMemory records is split evenly across the buffers still open, and
 * split again each time one runs out. deleteFiles removes the input files and empties the list;
 * callers invoke it after merging.
 */
package com.torrotix.commons.util.externalsort;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.IO;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

class Partition<T> {
    
    /*----------------------------------------------------------
     * STATIC VARIABLES
     *---------------------------------------------------------*/
    private static final Logger log =
        Logger.getLogger(Partition.class);
    
    /*----------------------------------------------------------
     * INSTANCE VARIABLES
     *---------------------------------------------------------*/
    private final int maxRecordsInMemory;
    private final RecordIOFactory<T> factory;
    private final Comparator<? super T> comparator;
    
    /**
     * Input files, each sorted by the same comparator; this partition owns the list, and
     * deleteFiles empties it.
     */
    private final ArrayList<File> files;
    
    /*----------------------------------------------------------
     * CONSTRUCTORS
     *---------------------------------------------------------*/
    Partition(
            int maxRecordsInMemory,
            RecordIOFactory<T> factory,
            Comparator<? super T> comparator,
            ArrayList<File> files) {
        Check.nonNull(files, "files");
        
        if (files.size() == 0) {
            throw new IllegalArgumentException();
        }
        // Every buffer needs room for at least one record, so the budget must cover one record per
        // file.
        if (maxRecordsInMemory < files.size()) {
            throw new IllegalArgumentException();
        }
        
        this.maxRecordsInMemory = maxRecordsInMemory;
        this.factory = Check.nonNull(factory, "factory");
        this.comparator = Check.nonNull(comparator, "comparator");
        this.files = files;
    }
    
    public void deleteFiles() {
        if (log.isDebugEnabled()) {
            log.debug("Removing intermediate files");
        }
        for (Iterator<File> i = files.iterator(); i.hasNext(); ) {
            File file = i.next();
            file.delete();
            i.remove();
        }
    }
    
    public void mergeToAndSync(File outputFile)
    throws IOException {
        // A single file is already sorted, so it is moved rather than rewritten.
        if (files.size() == 1) {
            if (log.isDebugEnabled()) {
                log.debug("Moving one file to " + outputFile);
            }
            IO.move(files.get(0), outputFile);
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug("Merging (and syncing) " + files.size() + " files to " + outputFile);
            }
            // Only this path opens the output through IO.openOutputSync; the single-file path
            // above moves the file without it.
            mergeTo(IO.openOutputSync(outputFile));
        }
    }
    
    public void mergeTo(File outputFile)
    throws IOException {
        if (files.size() == 1) {
            if (log.isDebugEnabled()) {
                log.debug("Moving one file to " + outputFile);
            }
            IO.move(files.get(0), outputFile);
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug("Merging " + files.size() + " files to " + outputFile);
            }
            mergeTo(IO.openOutput(outputFile));
        }
    }
    
    private void mergeTo(OutputStream output)
    throws IOException {
        RecordWriter<T> writer =
            factory.newWriter(output);
        try {
            ArrayList<RecordBuffer<T>> buffers =
                new ArrayList<RecordBuffer<T>>();
            try {
                // create input buffers
                for (File file : files) {
                    RecordReader<T> reader =
                        factory.newReader(IO.openInput(file));
                    RecordBuffer<T> buffer =
                        new RecordBuffer<T>(1, reader);
                    buffers.add(buffer);
                }
                
                // initialize buffers
                for (int i = 0; i < buffers.size(); i++) {
                    RecordBuffer<T> buffer = buffers.get(i);
                    if (!buffer.moveNext()) {
                        // An input with no records is closed and removed, and i steps back so the
                        // element shifted into slot i is not skipped. If every input is empty, the
                        // loop below never runs and the output holds no records.
                        buffers.remove(i--);
                        buffer.close();
                    }
                }
                
                // distribute buffer space
                redistributeBufferSpace(buffers);
                
                // put record with lowest value into output until no input remains
                while (!buffers.isEmpty()) {
                    int minIndex = indexOfMin(buffers);
                    RecordBuffer<T> minBuffer = buffers.get(minIndex);
                    writer.write(minBuffer.current());
                    if (!minBuffer.moveNext()) {
                        // A buffer that runs dry is closed and removed; from their next refill on,
                        // the remaining buffers share its part of the budget.
                        buffers.remove(minIndex);
                        minBuffer.close();
                        
                        // redistribute buffer space left over
                        redistributeBufferSpace(buffers);
                    }
                }
            }
            finally {
                // close buffers
                for (RecordBuffer<T> buffer : buffers) {
                    if (buffer != null) {
                        IO.close(buffer);
                    }
                }
            }
        }
        finally {
            // The writer is closed even when reading or writing a record throws.
            writer.close();
        }
    }
    
    private void redistributeBufferSpace(ArrayList<RecordBuffer<T>> buffers) {
        for (RecordBuffer<T> buffer : buffers) {
            // setMaxRecords only changes the limit used at the next refill; records already
            // buffered stay. For example, 65536 records over 4 buffers gives 16384 each, and 21845
            // each once one buffer is removed. The floor of 1 keeps the value valid.
            buffer.setMaxRecords(
                Math.max(1, maxRecordsInMemory / buffers.size()));
        }
    }
    
    private int indexOfMin(ArrayList<RecordBuffer<T>> buffers) {
        int minIndex = 0;
        T minItem = buffers.get(0).current();
        for (int i = 1; i < buffers.size(); i++) {
            T item = buffers.get(i).current();
            // Strict less-than keeps the earlier buffer on ties, so records that compare equal are
            // written in the order of the files list.
            if (comparator.compare(item, minItem) < 0) {
                minIndex = i;
                minItem = item;
            }
        }
        return minIndex;
    }
}
