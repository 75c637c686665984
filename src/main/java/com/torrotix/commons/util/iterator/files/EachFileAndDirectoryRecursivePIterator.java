/*
 * Yields, depth-first below a root, every directory plus the files whose names fully match a
 * pattern. Directories are returned when first seen, whatever their names, and pushed on a stack.
 * The top of the stack is listed once the current listing is used up. Files failing the pattern,
 * and entries that are neither files nor directories, are passed over.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Iterates over the passed directory returning all files that match the passed
 * pattern and all directories.  Directories that are found are used for further
 * searches the same as the root directory and every directory is only searched once.
 */
final class EachFileAndDirectoryRecursivePIterator
    extends AbstractSentinelIterator<File> {

    private final List<File> directoryStack;
    private final Pattern filePattern;
    private Iterator<File> currentDirectory;


    EachFileAndDirectoryRecursivePIterator(File directory, Pattern fileNamePattern) {
        directoryStack = new ArrayList<File>();

        currentDirectory = IO.listFiles(directory).iterator();
        filePattern = fileNamePattern;
    }


    @Override
    protected File nextItem() {
        File result = null;
        boolean done = false;
        while (!done) {
            // When a listing is exhausted, the last pushed directory is listed next; an empty
            // listing just sends the loop round to pop again.
            if (!currentDirectory.hasNext()) {
                if (!directoryStack.isEmpty()) {
                    File directory = directoryStack.remove(directoryStack.size() - 1);
                    currentDirectory = IO.listFiles(directory).iterator();
                }
                else {
                    // With no directories left, null tells the base class that iteration is over,
                    // and repeated calls keep ending here.
                    currentDirectory = Collections.<File>emptyList().iterator();
                    done = true;
                    break;
                }
            }

            while (!done && currentDirectory.hasNext()) {
                File file = currentDirectory.next();
                String name = file.getName();
                // With pattern ".*\.java", a root holding "A.java", "b.txt" and "lib" yields
                // A.java and lib in listing order; b.txt is skipped.
                if (file.isFile() && filePattern.matcher(name).matches()) {
                    result = file;
                    done = true;
                }
                else if (file.isDirectory()) {
                    directoryStack.add(file);
                    result = file;
                    done = true;
                }
            }
        }

        return result;
    }
}
