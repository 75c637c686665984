/*
 * Produces distinct temporary file paths in one directory for a single sort. Each name is a random
 * UUID fixed per instance plus a counter, such as "<uuid>.0", "<uuid>.1" and so on. Only File
 * objects are built; nothing is created on disk here.
 */
package com.torrotix.commons.util.externalsort;

import com.torrotix.commons.util.Check;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

class TempFileFactory {
    
    /*----------------------------------------------------------
     * INSTANCE VARIABLES
     *---------------------------------------------------------*/
    private final UUID sortId = UUID.randomUUID();
    /**
     * getAndIncrement makes each name unique within this factory, even when called from several
     * threads.
     */
    private final AtomicInteger counter = new AtomicInteger();
    private final File tempDirectory;
    
    /*----------------------------------------------------------
     * CONSTRUCTORS
     *---------------------------------------------------------*/
    TempFileFactory(File tempDirectory) {
        this.tempDirectory = Check.nonNull(tempDirectory, "tempDirectory");
    }
    
    /*----------------------------------------------------------
     * METHODS
     *---------------------------------------------------------*/
    public File getTempDirectory() {
        return tempDirectory;
    }
    
    public File newTemporaryFile() {
        return new File(tempDirectory,
            sortId + "." + counter.getAndIncrement());
    }
}
