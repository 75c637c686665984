/*
 * Yields every regular file below a root, depth-first. Directories are never returned; they are
 * pushed on a stack and listed once the current listing is exhausted, last found first. A single
 * nextItem call may list many directories before it finds a file or runs out.
 */
package com.torrotix.commons.util.iterator.files;

import com.torrotix.commons.util.IO;
import com.torrotix.commons.util.iterator.AbstractSentinelIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates over the passed directory returning all files under it recursively.
 * Directories that are found are used for further searches the same as the
 * root directory and every directory is only searched once.
 */
final class EachFileRecursiveIterator
    extends AbstractSentinelIterator<File> {

    /**
     * Holds directories seen but not yet listed; removing from the end makes this a stack.
     */
    private final List<File> directoryStack;

    private Iterator<File> currentDirectory;


    EachFileRecursiveIterator(File directory) {
        directoryStack = new ArrayList<File>();

        currentDirectory = IO.listFiles(directory).iterator();
    }


    @Override
    protected File nextItem() {
        File result = null;
        boolean done = false;
        while (!done) {
            // A popped listing that is empty, or holds only directories, sends the outer loop
            // round to pop again.
            if (!currentDirectory.hasNext()) {
                if (!directoryStack.isEmpty()) {
                    File directory = directoryStack.remove(directoryStack.size() - 1);
                    currentDirectory = IO.listFiles(directory).iterator();
                }
                else {
                    // An empty stack and an exhausted listing mean no file is left; null ends
                    // iteration, and later calls return it again.
                    currentDirectory = Collections.<File>emptyList().iterator();
                    done = true;
                    break;
                }
            }

            while (!done && currentDirectory.hasNext()) {
                File file = currentDirectory.next();
                if (file.isFile()) {
                    result = file;
                    done = true;
                }
                else if (file.isDirectory()) {
                    directoryStack.add(file);
                }
            }
        }

        return result;
    }
}
