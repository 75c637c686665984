/*
 * Yields entries of one directory listing: files whose names fully match a pattern, and every
 * directory whatever its name. Non-matching files and entries that are neither files nor
 * directories are skipped, and directories are returned but not opened.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Iterates over the passed directory and returns all files that match the
 * passed pattern and all directories.  Directories are not searched.
 */
final class EachFileAndDirectoryPIterator
    extends AbstractSentinelIterator<File> {

    private final Iterator<File> iterator;
    private final Pattern filePattern;


    EachFileAndDirectoryPIterator(File directory, Pattern filePattern) {
        iterator = IO.listFiles(directory).iterator();
        this.filePattern = filePattern;
    }


    @Override
    protected File nextItem() {
        File result = null;
        while (iterator.hasNext()) {
            File file = iterator.next();
            String name = file.getName();
            // The pattern is only tried on regular files, so a directory named "x.txt" is returned
            // by the next branch even when the pattern would reject that name.
            if (file.isFile() && filePattern.matcher(name).matches()) {
                result = file;
                break;
            }
            else if (file.isDirectory()) {
                result = file;
                break;
            }
        }
        return result;
    }
}
