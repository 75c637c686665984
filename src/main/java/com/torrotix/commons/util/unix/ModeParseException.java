/*
 * IOException subtype for a mode string that cannot be parsed; the cause-only constructor leaves
 * the message null and attaches the cause through initCause.
 */
package com.torrotix.commons.util.unix;

import java.io.IOException;

public class ModeParseException extends IOException {
    private static final long serialVersionUID = 1L;

    public ModeParseException() {
    }

    public ModeParseException(String message) {
        super(message);
    }

    public ModeParseException(Throwable cause) {
        initCause(cause);
    }

    public ModeParseException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
