/*
 * Yields every entry of one directory listing (files, directories and anything else) without
 * descending into subdirectories.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.Iterator;

/**
 * Iterates over the passed directory returning files and directories.
 * Directories are not searched.
 */
final class EachFileAndDirectoryIterator
    extends AbstractSentinelIterator<File>{

    private final Iterator<File> iterator;


    EachFileAndDirectoryIterator(File directory) {
        iterator = IO.listFiles(directory).iterator();
    }


    @Override
    protected File nextItem() {
        File result = null;
        // Each call takes exactly one entry; an exhausted listing gives null, the base class's end
        // sentinel.
        if (iterator.hasNext()) {
            result = iterator.next();
        }
        return result;
    }
}
