/*
 * Yields directories below a root whose names fully match a pattern, depth-first. A directory is
 * searched only when its own name matched, so a non-matching directory hides its whole subtree.
 * Matches are returned at once and pushed on a stack; their listings are opened later, last found
 * first, when the current listing runs out.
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
 * Iterates over the passed directory and returns all sub-directories that match the passed pattern.
 * Directories that are found are used for further searches the same as the root directory and every
 * directory is only searched once.
 */
final class EachDirectoryRecursivePIterator
    extends AbstractSentinelIterator<File> {

    private final List<File> directoryStack;
    private final Pattern directoryPattern;
    private Iterator<File> currentDirectory;


    EachDirectoryRecursivePIterator(File directory, Pattern directoryPattern) {
        directoryStack = new ArrayList<File>();

        currentDirectory = IO.listFiles(directory).iterator();
        this.directoryPattern = directoryPattern;
    }


    @Override
    protected File nextItem() {
        File result = null;
        boolean done = false;
        while (!done) {
            // Empty listings are skipped by looping back to pop the next pushed directory.
            if (!currentDirectory.hasNext()) {
                if (!directoryStack.isEmpty()) {
                    File directory = directoryStack.remove(directoryStack.size() - 1);
                    currentDirectory = IO.listFiles(directory).iterator();
                }
                else {
                    // Once the stack is empty, null ends iteration, and further calls keep
                    // returning null.
                    currentDirectory = Collections.<File>emptyList().iterator();
                    done = true;
                    break;
                }
            }

            while (!done && currentDirectory.hasNext()) {
                File file = currentDirectory.next();
                String name = file.getName();
                // For example, with pattern "src.*" and a tree root/src/main, "src" is returned
                // and later searched, but "main" fails the pattern and is neither returned nor
                // opened.
                if (file.isDirectory() && directoryPattern.matcher(name).matches()) {
                    directoryStack.add(file);
                    result = file;
                    done = true;
                    break;
                }
            }
        }

        return result;
    }
}
