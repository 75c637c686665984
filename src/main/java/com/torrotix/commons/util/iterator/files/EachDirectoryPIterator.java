/*
 * Yields the immediate subdirectories of one directory whose names fully match a pattern, skipping
 * files and non-matching directories. The listing is fetched once in the constructor and walked
 * lazily by nextItem.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Iterates over the passed directory returning only directories that match the
 * passed {@link Pattern}.  Directories are only searched once.
 */
final class EachDirectoryPIterator
    extends AbstractSentinelIterator<File> {

    private final Iterator<File> iterator;
    private final Pattern directoryPattern;


    EachDirectoryPIterator(File directory, Pattern directoryPattern) {
        iterator = IO.listFiles(directory).iterator();
        this.directoryPattern = directoryPattern;
    }


    @Override
    protected File nextItem() {
        File result = null;
        while (iterator.hasNext()) {
            File file = iterator.next();
            String name = file.getName();
            // matches() needs the whole name to fit, so "a.*" accepts "abc" but not "xabc". The &&
            // order means the pattern is only tried on directories.
            if (file.isDirectory() && directoryPattern.matcher(name).matches()) {
                result = file;
                break;
            }
        }
        return result;
    }
}
