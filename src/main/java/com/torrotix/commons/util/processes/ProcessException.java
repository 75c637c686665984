package com.torrotix.commons.util.processes;

import java.io.IOException;

/**
 * A child process that ended with a nonzero exit code.
 */
public class ProcessException extends IOException {
    private static final long serialVersionUID = 1L;

    private final int exitCode;

    /**
     * @param exitCode the child's exit code
     * @param message what the child reported, such as its error output
     */
    public ProcessException(int exitCode, String message) {
        // The exit code comes first in the message, e.g. code 2 with message "x" gives "exit code
        // 2: x".
        super("exit code " + exitCode + ": " + message);
        this.exitCode = exitCode;
    }

    /**
     * @param exitCode the child's exit code
     * @param cause why the child's report could not be read
     */
    public ProcessException(int exitCode, Throwable cause) {
        // There is no report text here; the cause tells why it could not be read.
        super("exit code " + exitCode, cause);
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }
}
