/*
 * Yields files below a root whose names fully match a pattern, depth-first. Every directory is
 * searched whatever its name, and no directory is returned. Found directories are pushed on a
 * stack and listed, most recent first, after the current listing is exhausted.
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
 * Iterates over the passed directory returning files names that match a
 * passed pattern.  Directories that are found are used for further searches
 * the same as the root directory and every directory is only searched once.
 */
final class EachFileRecursivePIterator
    extends AbstractSentinelIterator<File> {

    private final List<File> directoryStack;
    private final Pattern filePattern;
    private Iterator<File> currentDirectory;


    EachFileRecursivePIterator(File directory, Pattern fileNamePattern) {
        directoryStack = new ArrayList<File>();

        currentDirectory = IO.listFiles(directory).iterator();
        filePattern = fileNamePattern;
    }


    @Override
    protected File nextItem() {
        File result = null;
        boolean done = false;
        while (!done) {
            // When the current listing runs out, the last pushed directory is listed next; one
            // call may pass through many listings before it finds a match.
            if (!currentDirectory.hasNext()) {
                if (!directoryStack.isEmpty()) {
                    File directory = directoryStack.remove(directoryStack.size() - 1);
                    currentDirectory = IO.listFiles(directory).iterator();
                }
                else {
                    // Null ends iteration once no directory is left; later calls come back here
                    // and return null again.
                    currentDirectory = Collections.<File>emptyList().iterator();
                    done = true;
                    break;
                }
            }

            while (!done && currentDirectory.hasNext()) {
                File file = currentDirectory.next();
                String name = file.getName();
                // With pattern ".*\.xml", root/a/b/c.xml is found even though "a" and "b" match
                // nothing, because directories are pushed without a name test.
                if (file.isFile() && filePattern.matcher(name).matches()) {
                    result = file;
                    done = true;
                    break;
                }
                else if (file.isDirectory()) {
                    directoryStack.add(file);
                }
            }
        }

        return result;
    }
}
