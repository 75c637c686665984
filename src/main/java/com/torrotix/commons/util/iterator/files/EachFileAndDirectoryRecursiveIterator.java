/*
 * Yields every entry below a root, depth-first, with no name filter. Directories are returned the
 * moment they are seen and pushed on a stack. Their own listings are opened only after the current
 * listing is used up, most recent push first. The last branch also returns entries that are
 * neither files nor directories.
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
 * Iterates over the passed directory returning all files and directories.
 * Directories that are found are used for further searches the same as the
 * root directory and every directory is only searched once.
 */
final class EachFileAndDirectoryRecursiveIterator
    extends AbstractSentinelIterator<File> {

    /**
     * Holds directories found but not yet listed; removing from the end makes this a stack.
     */
    private final List<File> directoryStack;
    private Iterator<File> currentDirectory;


    EachFileAndDirectoryRecursiveIterator(File directory) {
        directoryStack = new ArrayList<File>();

        currentDirectory = IO.listFiles(directory).iterator();
    }


    @Override
    protected File nextItem() {
        File result = null;
        boolean done = false;
        while (!done) {
            // When a popped directory's listing is empty, the outer loop comes round and pops
            // again.
            if (!currentDirectory.hasNext()) {
                if (!directoryStack.isEmpty()) {
                    File directory = directoryStack.remove(directoryStack.size() - 1);
                    currentDirectory = IO.listFiles(directory).iterator();
                }
                else {
                    // An empty stack ends the walk with null, and later calls take this same path
                    // again.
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
                    result = file;
                    done = true;
                }
                else {
                    result = file;
                    done = true;
                }
            }
        }

        return result;
    }
}
