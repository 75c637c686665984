/*
 * Yields the immediate subdirectories of one directory, in the order IO.listFiles gives them, and
 * skips every other entry; nothing below the first level is visited.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.Iterator;

/**
 * Iterates over the passed directory returning only directories.
 * Directories are only searched once.
 */
final class EachDirectoryIterator
    extends AbstractSentinelIterator<File> {

    private final Iterator<File> iterator;


    EachDirectoryIterator(File directory) {
        iterator = IO.listFiles(directory).iterator();
    }


    @Override
    protected File nextItem() {
        // Null is the base class's end-of-iteration sentinel, returned once the listing holds no
        // further directory.
        File result = null;
        while (iterator.hasNext()) {
            File file = iterator.next();
            if (file.isDirectory()) {
                result = file;
                break;
            }
        }
        return result;
    }
}
