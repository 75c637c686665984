/*
 * Signals that a Unix command could not be located; Unix's path getters throw it when lookup
 * yields null, and as an IOException it passes through their throws IOException clauses.
 */
package com.torrotix.commons.util.unix;

import java.io.IOException;

public class UnixCommandUnavailableException extends IOException {
    private static final long serialVersionUID = 1L;

    public UnixCommandUnavailableException() {
    }

    /**
     * @param s
     */
    public UnixCommandUnavailableException(String s) {
        super(s);
    }

    /**
     * @param cause
     */
    public UnixCommandUnavailableException(Throwable cause) {
        // Leaves the message null and attaches the cause; initCause may be called only once per
        // instance.
        initCause(cause);
    }

    /**
     * @param s
     * @param cause
     */
    public UnixCommandUnavailableException(String s, Throwable cause) {
        super(s);
        initCause(cause);
    }
}
