package com.torrotix.commons.util.lazy;

/**
 * Implementation of {@link LazyFinalReference} with a pre-computed value.
 */
public class PreComputedLazyFinalReference<T> implements LazyFinalReference<T> {
    private final T value;

    /**
     * No computation is deferred: get() always returns this value, and null is allowed.
     */
    public PreComputedLazyFinalReference(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
