/*
 * Yields, depth-first below a root, files whose names fully match filePattern and directories
 * whose names fully match directoryPattern. Only matching directories are pushed on the stack and
 * later listed. A directory that fails directoryPattern therefore hides all its contents, even
 * files that would match. Listings are opened lazily: the current one is finished before the last
 * pushed directory is listed.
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
 * filePattern and all directories that match directoryPattern.  Those directories
 * are used for further searches the same as the root directory and every directory
 * is only searched once.
 */
final class EachFileAndDirectoryRecursivePPIterator
    extends AbstractSentinelIterator<File> {

    private final List<File> directoryStack;
    private final Pattern filePattern;
    private final Pattern directoryPattern;
    private Iterator<File> currentDirectory;


    EachFileAndDirectoryRecursivePPIterator(
            File directory,
            Pattern fileNamePattern,
            Pattern directoryNamePattern) {

        directoryStack = new ArrayList<File>();
        currentDirectory = IO.listFiles(directory).iterator();
        filePattern = fileNamePattern;
        directoryPattern = directoryNamePattern;
    }


    @Override
    protected File nextItem() {
        File result = null;
        boolean done = false;
        while (!done) {
            // An exhausted listing is swapped for the listing of the last pushed directory; empty
            // listings send the loop round to the next pop.
            if (!currentDirectory.hasNext()) {
                if (!directoryStack.isEmpty()) {
                    File directory = directoryStack.remove(directoryStack.size() - 1);
                    currentDirectory = IO.listFiles(directory).iterator();
                }
                else {
                    // No directories left means the walk is over; null is the end sentinel, and
                    // later calls return it again.
                    currentDirectory = Collections.<File>emptyList().iterator();
                    done = true;
                    break;
                }
            }

            while (!done && currentDirectory.hasNext()) {
                File file = currentDirectory.next();
                String name = file.getName();
                if (file.isFile() && filePattern.matcher(name).matches()) {
                    result = file;
                    done = true;
                }
                else if (file.isDirectory() && directoryPattern.matcher(name).matches()) {
                    directoryStack.add(file);
                    result = file;
                    done = true;
                }
            }
        }

        return result;
    }
}
