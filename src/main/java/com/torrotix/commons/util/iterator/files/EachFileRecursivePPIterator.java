/*
 * Yields files below a root whose names fully match filePattern, descending only into directories
 * whose names fully match directoryPattern; directories themselves are never returned. Matching
 * directories go on a stack and are listed, most recent first, after the current listing is used
 * up, so one call may cross many listings.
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
 * Iterates over the passed directory returning file names that match
 * filePattern.  Directories that match directoryPattern are searched recursively.
 * Directories are not returned.
 */
final class EachFileRecursivePPIterator
    extends AbstractSentinelIterator<File> {

    private final List<File> directoryStack;
    private final Pattern filePattern;
    private final Pattern directoryPattern;
    private Iterator<File> currentDirectory;


    EachFileRecursivePPIterator(
            File directory,
            Pattern filePattern,
            Pattern directoryPattern) {

        directoryStack = new ArrayList<File>();
        currentDirectory = IO.listFiles(directory).iterator();
        this.filePattern = filePattern;
        this.directoryPattern = directoryPattern;
    }


    @Override
    protected File nextItem() {
        File result = null;
        boolean done = false;
        while (!done) {
            // A popped directory whose content is empty or matches nothing just sends the outer
            // loop round to pop again.
            if (!currentDirectory.hasNext()) {
                if (!directoryStack.isEmpty()) {
                    File directory = directoryStack.remove(directoryStack.size() - 1);
                    currentDirectory = IO.listFiles(directory).iterator();
                }
                else {
                    // An empty stack means nothing is left to search; null ends iteration, and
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
                    break;
                }
                else if (file.isDirectory() && directoryPattern.matcher(name).matches()) {
                    directoryStack.add(file);
                }
            }
        }

        return result;
    }
}
