package com.torrotix.commons.util.assertionerrors;

/**
 * Error which in theory is unreachable code, but which is not unreachable due to defensive
 * programming practices, allowing for unexpected exceptional or other conditions.
 * <p>
 * Often occurs when a switch statement does not have a case for every enumerator,
 * but where there really is not very much to do other than to error.
 *
 * @see CallDoesNotReturnError
 */
public class AllCasesCoveredError
    extends UnreachableCodeError {

    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    /** Constructor. */
    public AllCasesCoveredError() {
        // Being an Error subtype, it can be thrown where every case of a switch should already
        // have been handled.
        super();
    }

    /**
     * Constructor.
     * @param message the error message
     */
    public AllCasesCoveredError(String message) {
        super(message);
    }
}
