/*
 * Yields every directory below a root, depth-first, using a stack of found directories instead of
 * recursion. Each directory is returned as soon as it is seen and pushed at the same time. Its
 * listing is opened only after the current listing runs out, so the last directory found is
 * searched next.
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
 * Iterates over the passed directory and returns all sub-directories.
 * Directories that are found are used for further searches the same as the
 * root directory and every directory is only searched once.
 */
final class EachDirectoryRecursiveIterator
    extends AbstractSentinelIterator<File> {

    private final List<File> directoryStack;
    private Iterator<File> currentDirectory;


    EachDirectoryRecursiveIterator(File directory) {
        directoryStack = new ArrayList<File>();

        currentDirectory = IO.listFiles(directory).iterator();
    }


    @Override
    protected File nextItem() {
        File result = null;
        boolean done = false;
        while (!done) {
            // An exhausted listing is replaced by the listing of the most recently pushed
            // directory; if that listing is empty, the outer loop comes round and pops again.
            if (!currentDirectory.hasNext()) {
                if (!directoryStack.isEmpty()) {
                    File directory = directoryStack.remove(directoryStack.size() - 1);
                    currentDirectory = IO.listFiles(directory).iterator();
                }
                else {
                    // With the stack empty, null ends iteration; the base class may call nextItem
                    // again after that, and this path keeps answering null.
                    currentDirectory = Collections.<File>emptyList().iterator();
                    done = true;
                    break;
                }
            }

            while (!done && currentDirectory.hasNext()) {
                File file = currentDirectory.next();
                if (file.isDirectory()) {
                    directoryStack.add(file);
                    result = file;
                    done = true;
                }
            }
        }

        return result;
    }
}
