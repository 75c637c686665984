package com.torrotix.commons.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Closes this stream and deletes the file it wrote once the garbage collector finalizes it. Any
 * exception from the close or the delete is ignored.
 */
public class AutoDisposableFileOutputStream
extends FileOutputStream {
    File file;

    public AutoDisposableFileOutputStream(File file) throws FileNotFoundException {
        super(file);
        this.file = file;
    }

    public AutoDisposableFileOutputStream(String path) throws FileNotFoundException {
        this(new File(path));
    }

    public File getFile() {
        return file;
    }

    @Override
    protected void finalize() {
        if (file != null) {
            try {
                close();
                file.delete();
            }
            catch (Exception e) {
            }
        }
    }
}
