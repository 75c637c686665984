package com.torrotix.commons.util.assertionerrors;

/**
 * Thrown after method invocations which do not return because they always throw
 * an exception.  For example, Exceptions.throwIt().
 * <p>
 * Generic AssertionErrors should be thrown for conditions that are code policy violations
 * (e.g. paths that should never be reached).
 *
 * @see UnreachableCodeError
 */
public class CallDoesNotReturnError
    extends UnreachableCodeError {

    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    /** Constructor. */
    public CallDoesNotReturnError() {
        // Thrown after a call that always throws, so the compiler accepts the path as ended.
        super();
    }

    /**
     * Constructor.
     * @param message the error message
     */
    public CallDoesNotReturnError(String message) {
        super(message);
    }
}
