package com.torrotix.commons.util.lazy;

/**
 * Implementation of {@link LazyFinalReference} using the {@code volatile} keyword.  This class can
 * be easily and safely published between threads, but will perform calls to #initialValue() once per
 * thread.  Most instances behave more like {@link RacyLazyFinalReference} than {@link SafeLazyFinalReference},
 * with the main difference that writes made by a thread to the referenced object instance will be
 * observable by other threads.  Additionally, calls to {@link #get()} are done without acquiring
 * any locks (so it has less overhead than {@link SafeLazyFinalReference}).
 */
public abstract class VolatileLazyFinalReference<T> implements LazyFinalReference<T> {
    private static final Object UNDEFINED = new Object();

    /**
     * volatile publishes the stored value to other threads, but nothing stops two threads from
     * both computing it.
     */
    private volatile T value = (T) UNDEFINED;

    protected VolatileLazyFinalReference() {
    }

    public final T get() {
        T result = value;
        // There is no lock here, so concurrent first calls may each run initialValue(), and the
        // last write is the one kept.
        if(result == UNDEFINED) {
            value = result = initialValue();
        }
        return result;
    }

    /**
     * Returns the initial value for this lazy reference.  Classes that subclass this reference
     * should override this method.
     */
    protected abstract T initialValue();
}
