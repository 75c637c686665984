package com.torrotix.commons.util.logging;

import com.torrotix.commons.util.Check;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An output stream that handles buffering and flushes to log4j.
 */
public class Log4jOutputStream extends OutputStream {
    /**
     * Set to null by close(); write() uses that as the closed marker.
     */
    private Logger logger;
    // Logger level.
    private final Level level;

    // Max line length.
    private final int lineLimit;

    // Buffer for the line being appended.
    private StringBuilder sb = new StringBuilder();

    /**
     * Creates a new output stream that pushes regularly to provided logger.
     *
     * @param logger the logger to push to, cannot be null
     *
     * @param level the level to log at, using the Level here will make
     * sure that this logging does get checked against the logger for
     * the particular level.
     *
     * @param lineLimit the maximum line length to render before
     * becoming more aggressive flushing the buffer, ignored if
     * <var>lineLimit</var> is less than or equal to zero.
     */
    public Log4jOutputStream(Logger logger, Level level, int lineLimit) {
        Check.nonNull(logger,"Logger");
        this.logger = logger;
        this.level = level;
        this.lineLimit = lineLimit;
    }

    /**
     * Writes out an integer to the byte buffer.
     *
     *
     * @param b the byte to be written. Note that this must be an int
     * because that is the signature of the {@link OutputStream} class.
     *
     * @exception IOException if the output stream is closed.
     */
    public void write(int b) throws IOException {
        if (logger == null) {
            throw new IOException("Log4jOutputStream is closed.");
        }
        // Each byte is taken as a single char, so the text is built one byte at a time. The 24
        // high-order bits are ignored, so bytes 0x80 to 0xFF give U+0080 to U+00FF.
        char c = (char) (b & 0xFF);
        // For "\r\n" the second flush finds an empty buffer and logs nothing, so blank lines are
        // never logged.
        if (c == '\n' || c == '\r') {
            flush();
        }
        else {
            sb.append(c);
            // With lineLimit 80, a 200-character line is logged as 80, 80 and 40 characters, the
            // last part when its newline arrives.
            if (lineLimit > 0 && sb.length() >= lineLimit) {
                flush();
            }
        }
    }

    /**
     * Flushes the currently buffered output stream.
     */
    public void flush() throws IOException {
        // An empty buffer is never logged, so repeated flushes are harmless.
        if (sb.length() > 0) {
            logger.log(level, sb.toString());
            sb = new StringBuilder();
        }
    }

    /**
     * Closes this log4j output stream.
     */
    public void close() throws IOException {
        // The remaining text is logged before the logger is dropped; later write() calls throw
        // IOException.
        flush();
        logger = null;
    }
}
