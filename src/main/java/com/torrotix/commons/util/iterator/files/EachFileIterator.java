/*
 * Yields the regular files of one directory listing, skipping directories and other entries,
 * without descending into subdirectories.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.Iterator;

/**
 * Iterates over the files in a directory.
 * Directories are not recursively searched.
 */
final class EachFileIterator
    extends AbstractSentinelIterator<File> {

    private final Iterator<File> iterator;


    EachFileIterator(File directory) {
        iterator = IO.listFiles(directory).iterator();
    }


    @Override
    protected File nextItem() {
        // Null is the end sentinel, returned once the listing has no file left; because the
        // listing iterator stays exhausted, later calls return null again.
        File result = null;
        while (iterator.hasNext()) {
            File file = iterator.next();
            if (file.isFile()) {
                result = file;
                break;
            }
        }
        return result;
    }
}
