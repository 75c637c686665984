/*
 * An unchecked exception type that adds nothing to RuntimeException; its four constructors pass an
 * optional message and cause straight to the superclass.
 */
package com.torrotix.commons.util.concurrent;

/**
 * Exception raised when a thread fails to start.
 */
public class ThreadStartException
    extends RuntimeException {
    
    private static final long serialVersionUID = 1L;

    public ThreadStartException() {
        super();
    }
    public ThreadStartException(String message) {
        super(message);
    }
    public ThreadStartException(Throwable cause) {
        super(cause);
    }
    public ThreadStartException(String message, Throwable cause) {
        super(message, cause);
    }
}
