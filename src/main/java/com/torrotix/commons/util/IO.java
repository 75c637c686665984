package com.torrotix.commons.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * File and stream helpers.
 */
public final class IO {
    private static final Logger log = Logger.getLogger(IO.class);

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static Charset utf8() {
        return UTF8;
    }

    /**
     * Lists the entries of a directory; empty when it cannot be listed, for example when it is
     * not a directory.
     */
    public static List<File> listFiles(File directory) {
        final File[] files = Check.nonNull(directory, "directory").listFiles();
        // listFiles gives null when the entries cannot be read. Arrays.asList has a fixed size, so
        // the entries are copied into an ArrayList the caller may change.
        return (files == null) ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }

    public static InputStream openInput(File file) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(Check.nonNull(file, "file")));
    }

    public static OutputStream openOutput(File file) throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(Check.nonNull(file, "file")));
    }

    /**
     * Like {@link #openOutput(File)}, but closing the stream forces its bytes to the disk first.
     */
    public static OutputStream openOutputSync(File file) throws FileNotFoundException {
        // The raw stream is kept so that close can reach its file descriptor.
        final FileOutputStream stream = new FileOutputStream(Check.nonNull(file, "file"));
        return new BufferedOutputStream(stream) {
            @Override
            public void close() throws IOException {
                try {
                    // The flush comes first so that sync also forces the bytes still held in the
                    // buffer, not only those already handed to the file.
                    flush();
                    stream.getFD().sync();
                }
                finally {
                    // The file is closed even when flush or sync throws.
                    super.close();
                }
            }
        };
    }

    /**
     * Renames from to to, replacing to; nothing happens when both name the same file.
     */
    public static void move(File from, File to) throws IOException {
        Check.nonNull(from, "from");
        Check.nonNull(to, "to");
        // Comparing absolute files makes a relative and an absolute name for the same path count
        // as one; links and ".." are not resolved.
        if (!from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
            // REPLACE_EXISTING lets the move overwrite to; without it an existing target fails the
            // move.
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Copies every byte of the file to out, which stays open.
     */
    public static void copy(File file, OutputStream out) throws IOException {
        // Opened before the try, so a failure to open leaves nothing to close.
        final InputStream in = openInput(file);
        try {
            copy(in, out);
        }
        finally {
            in.close();
        }
    }

    /**
     * Copies every byte left in in to out; neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        Check.nonNull(in, "in");
        Check.nonNull(out, "out");
        final byte[] buffer = new byte[8192];
        int count;
        // read may return fewer bytes than the buffer holds, so only count bytes are written; -1
        // marks the end.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        // The stream is neither flushed nor closed here.
        Check.nonNull(out, "out").write(Check.nonNull(text, "text").getBytes(Check.nonNull(charset, "charset")));
    }

    /**
     * Closes closeable; null is allowed and ignored.
     */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Closes closeable. When another exception is already leaving the caller, a failure to close
     * is logged and swallowed so that it does not hide that exception; otherwise it is thrown.
     */
    public static void closeSafely(Closeable closeable, boolean exceptionInProgress) throws IOException {
        try {
            close(closeable);
        }
        catch (IOException e) {
            // With no other exception leaving the caller, the close failure is the one to report.
            if (!exceptionInProgress) {
                throw e;
            }
            log.warn("Close failed while another exception was in progress", e);
        }
    }

    /**
     * Only static members are offered, so no instance is ever made.
     */
    private IO() {

    }
}
