package com.torrotix.commons.util.lazy;

/**
 * Implementation of {@link LazyFinalReference} without synchronization.  This class is thread safe,
 * but will perform calls to #initialValue() once per thread, and calls to #get() won't see previous
 * writes made by other threads to instances of the referenced value.
 */
public abstract class RacyLazyFinalReference<T> implements LazyFinalReference<T> {
    private static final Object UNDEFINED = new Object();

    /**
     * A private sentinel marks "not yet computed", so initialValue() may return null and that null
     * is still cached.
     */
    private T value = (T) UNDEFINED;

    protected RacyLazyFinalReference() {
    }

    public final T get() {
        T result = value;
        // Without a lock, several threads can each see the sentinel and each call initialValue().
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
