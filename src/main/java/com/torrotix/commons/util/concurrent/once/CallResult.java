package com.torrotix.commons.util.concurrent.once;

/**
 * The result type of a {@link CallOnce} instance.
 */
abstract class CallResult<T> {
    
    /**
     * Constructs a new {@code CallResult}.
     */
    protected CallResult() {
    }
    
    /**
     * Returns the result of the call.
     * If the call returned in an exception then the exception is thrown here.
     * @return the result of the call
     */
    @SuppressWarnings({"RedundantThrows"})
    abstract T get();
}
