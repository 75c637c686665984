package com.torrotix.commons.util.assertionerrors;

/**
 * Error to be thrown for code that should be unreachable.
 * <p>
 * Use this error when a call is compiled in as a result of compiler constraints applied
 * to integral defensive programming, but should really never be reachable.
 */
public class UnreachableCodeError
    extends AssertionError {

    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    /** Constructor. */
    public UnreachableCodeError() {
        // Extends AssertionError, so it is unchecked and needs no throws clause.
        super();
    }

    /**
     * Constructor.
     *
     * @param message the error message
     */
    public UnreachableCodeError(String message) {
        super(message);
    }
}
