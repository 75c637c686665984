/*
 * Wraps java.io constructors behind instance methods, so each call returns a new stream, reader,
 * file or exception built exactly as the JDK constructor would build it.
 */
package com.torrotix.jdkfactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

@Deprecated
public class JavaIoFactory {
    public FileReader newFileReader(File file) throws FileNotFoundException {
        return new FileReader(file);
    }

    public BufferedReader newBufferedReader(Reader reader) {
        return new BufferedReader(reader);
    }

    public FileInputStream newFileInputStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public BufferedInputStream newBufferedInputStream(InputStream ins) {
        return new BufferedInputStream(ins);
    }

    /**
     * BufferedInputStream rejects a size of zero or less with IllegalArgumentException.
     */
    public BufferedInputStream newBufferedInputStream(InputStream ins, int size) {
        return new BufferedInputStream(ins, size);
    }

    public FileOutputStream newFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    public IOException newIOException(String message, Throwable cause) {
        // The IOException is built from the message alone and the cause is attached afterwards
        // through initCause; a null cause is accepted and leaves no cause set.
        IOException result = new IOException(message);
        result.initCause(cause);
        return result;
    }

    public File newFile(String filename) {
        return new File(filename);
    }
}
