package com.torrotix.commons.util.concurrent.once;

/**
 * Represents a call result which produced some value.
 */
final class ValueCallResult<T>
    extends CallResult<T> {
    
    /**
     * The value produced on call.
     */
    private final T value;
    
    
    /**
     * Constructs a new {@code ValueCallResult} with the specified value.
     * @param value the value produced by the call
     */
    ValueCallResult(T value) {
        // Null is kept as a valid result.
        this.value = value;
    }
    
    /**
     * Gets the result of the call.
     * @return the result of the call
     */
    @SuppressWarnings({"RedundantThrows"})
    @Override
    T get() {
        return value;
    }
}
