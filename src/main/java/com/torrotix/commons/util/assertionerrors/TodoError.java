package com.torrotix.commons.util.assertionerrors;

/**
 * A dummy exception depicting unfinished requirements and/or algorithms; effectively an
 * Unsupported Operation Exception with slightly different semantics: it is only intended
 * for use during coding and not in production.
 */
public class TodoError extends AssertionError {

    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    /** Constructor. */
    @Deprecated
    public TodoError() {
        // Deprecated so every use shows a compiler warning until the work is finished.
        super();
    }

    /**
     * Constructor.
     *
     * @param message the error message
     */
    @Deprecated
    public TodoError(String message) {
        super(message);
    }
}
