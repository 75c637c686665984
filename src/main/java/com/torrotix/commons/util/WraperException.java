package com.torrotix.commons.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception which may wrap another exception.
 *
 * If a nested exception is present, it will be used when printing stack traces
 * if the corresponding printStackTrace methods are called from this class.
 */
public class WraperException extends Exception {
    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 7411195901253057971L;

    /**
     * Constructor.
     */
    public WraperException() {
        super();
    }

    /**
     * Constructor.
     * @param msg the message
     */
    public WraperException(final String msg) {
        super(msg);
    }

    /**
     * Constructor.
     *
     * @param nested the Throwable to be nested in this exception
     */
    public WraperException(final Throwable nested) {
        super();
        // The nested throwable is kept in its own field, not passed to the superclass, so
        // getCause() stays null unless set separately.
        this.nested = nested;
    }

    /**
     * Constructor.
     * @param msg the message
     * @param nested the Throwable to be nested in this exception
     * @see WraperException#WraperException(Throwable)
     */
    public WraperException(final String msg,
                                final Throwable nested) {
        super(msg);
        this.nested = nested;
    }

    /** Nested exception. */
    private Throwable nested = null;

    /**
     * Retrieve the nested exception.
     *
     * @return the exception, if this is a nested exception, otherwise null
     */
    public Throwable getNestedException() {
        // Null when built without a nested throwable, or when null was passed in.
        return this.nested;
    }

    /**
     * Prints the stack trace of the nested exception if present, otherwise the
     * stack trace of this exception.
     *
     * @see java.lang.Throwable#printStackTrace()
     */
    @Override
    public void printStackTrace() {
        // With a nested throwable, only its trace is printed; this exception's own message and
        // frames are not shown.
        if (this.nested != null) {
            this.nested.printStackTrace();
        } else {
            super.printStackTrace();
        }
    }

    /**
     * Prints the stack trace of the nested exception if present, otherwise the
     * stack trace of this exception.
     *
     * @param ps the PrintStream to which the stacktrace should be sent
     * @see java.lang.Throwable#printStackTrace(PrintStream)
     */
    @Override
    public void printStackTrace(final PrintStream ps) {
        // Same rule as printStackTrace(): the nested trace replaces this one on the given stream.
        if (this.nested != null) {
            this.nested.printStackTrace(ps);
        } else {
            super.printStackTrace(ps);
        }
    }

    /**
     * Prints the stack trace of the nested exception if present, otherwise the
     * stack trace of this exception.
     *
     * @param pw the PrintWriter to which the stacktrace should be sent
     * @see java.lang.Throwable#printStackTrace(PrintWriter)
     */
    @Override
    public void printStackTrace(final PrintWriter pw) {
        // Same rule again for a writer, so all three overloads print the same trace.
        if (this.nested != null) {
            this.nested.printStackTrace(pw);
        } else {
            super.printStackTrace(pw);
        }
    }

}
