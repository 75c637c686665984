/*
 * Wraps a RecordReader with a refillable in-memory window of up to maxRecords records, read in
 * batches. Callers step forward with moveNext, which refills the window when it is used up and
 * reports whether a record is available, then read that record with current. The batch size may
 * change between refills and applies from the next one on.
 */
package com.torrotix.commons.util.externalsort;

import com.torrotix.commons.util.Check;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

class RecordBuffer<T>
implements Closeable {
    
    /*----------------------------------------------------------
     * STATIC VARIABLES
     *---------------------------------------------------------*/
    private static final Logger log =
        Logger.getLogger(RecordBuffer.class);
    
    /*----------------------------------------------------------
     * INSTANCE VARIABLES
     *---------------------------------------------------------*/
    private final RecordReader<T> reader;
    private final ArrayList<T> buffer;
    /**
     * Batch size for the next refill; setMaxRecords may change it at any time without touching
     * records already buffered.
     */
    private int maxRecords;
    private int bufferPosition;
    
    /*----------------------------------------------------------
     * CONSTRUCTORS
     *---------------------------------------------------------*/
    RecordBuffer(
        int maxRecords,
        RecordReader<T> reader) {
        
        if (maxRecords < 1) {
            throw new IllegalArgumentException();
        }
        
        this.maxRecords = maxRecords;
        this.reader = Check.nonNull(reader, "reader");
        this.buffer = new ArrayList<T>(maxRecords);
        // The buffer starts empty, so the first moveNext finds the position past its size and
        // refills at once.
        this.bufferPosition = maxRecords - 1;
    }
    
    /*----------------------------------------------------------
     * METHODS
     *---------------------------------------------------------*/
    public void setMaxRecords(int maxRecords) {
        if (maxRecords < 1) {
            throw new IllegalArgumentException();
        }
        if (log.isDebugEnabled()) {
            log.debug("Resetting buffer size to "
                + maxRecords + " records");
        }
        
        this.maxRecords = maxRecords;
    }
    
    public boolean moveNext()
    throws IOException {
        bufferPosition++;
        // Reaching the end of the window triggers a refill of up to maxRecords records. With
        // maxRecords 3 and 5 records in the reader, the refills read 3, then 2, then 0, and the
        // last one makes moveNext return false.
        if (bufferPosition >= buffer.size()) {
            // buffer depleted, read more records from source
            buffer.clear();
            
            int count = 0;
            T record;
            while (count < maxRecords && (record = reader.read()) != null) {
                buffer.add(record);
                count++;
            }
            
            if (log.isDebugEnabled()) {
                log.debug("Read " + count + " records into buffer");
            }
            
            bufferPosition = 0;
        }
        
        return buffer.size() > 0;
    }
    
    public T current() {
        // Before a successful moveNext, or after one that returned false, the window is empty and
        // this throws.
        if (buffer.size() == 0) {
            throw new IllegalStateException();
        }
        return buffer.get(bufferPosition);
    }
    
    public void close()
    throws IOException {
        reader.close();
        buffer.clear();
    }
}
