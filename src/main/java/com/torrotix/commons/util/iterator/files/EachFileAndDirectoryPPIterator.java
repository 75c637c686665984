/*
 * Yields entries of one directory listing that pass a name test for their kind: files must fully
 * match filePattern and directories must fully match directoryPattern. Nothing is descended into,
 * and entries that are neither files nor directories are skipped.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Iterates over the passed directory and returns files that match filePattern
 * and directories that match directoryPattern.
 */
final class EachFileAndDirectoryPPIterator
    extends AbstractSentinelIterator<File> {

    private final Iterator<File> iterator;
    private final Pattern filePattern;
    private final Pattern directoryPattern;


    EachFileAndDirectoryPPIterator(File directory, Pattern filePattern, Pattern directoryPattern) {
        iterator = IO.listFiles(directory).iterator();
        this.filePattern = filePattern;
        this.directoryPattern = directoryPattern;
    }


    @Override
    protected File nextItem() {
        File result = null;
        while (iterator.hasNext()) {
            File file = iterator.next();
            String name = file.getName();
            // Each pattern is used only for its own kind. With filePattern ".*\.txt" and
            // directoryPattern "lib", a directory named "a.txt" is skipped, and so is a file named
            // "lib".
            if (file.isFile() && filePattern.matcher(name).matches()) {
                result = file;
                break;
            }
            else if (file.isDirectory() && directoryPattern.matcher(name).matches()) {
                result = file;
                break;
            }
        }
        return result;
    }
}
