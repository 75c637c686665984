package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Iterates over the files in a directory returning only files that match a
 * passed pattern.  Directories are not recursively searched.
 */
final class EachFilePIterator
    extends AbstractSentinelIterator<File> {

    private final Iterator<File> iterator;
    private final Pattern filePattern;


    EachFilePIterator(File directory, Pattern filePattern) {
        // The listing is taken at construction.
        iterator = IO.listFiles(directory).iterator();
        this.filePattern = filePattern;
    }


    @Override
    protected File nextItem() {
        // Returning null means no matching file remains in the listing.
        File result = null;
        while (iterator.hasNext()) {
            File file = iterator.next();
            String name = file.getName();
            // A file must both be a regular file and match the whole pattern.
            if (file.isFile() && filePattern.matcher(name).matches()) {
                result = file;
                break;
            }
        }
        return result;
    }
}
