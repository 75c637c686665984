package com.torrotix.commons.util.lazy;

/**
 * Implementation of {@link LazyFinalReference} using synchronization.  This class can be easily and
 * safely published between threads and will perform #initialValue() only once, but does incur
 * overhead in obtaining locks between threads.
 */
public abstract class SafeLazyFinalReference<T> implements LazyFinalReference<T> {
    private static final Object UNDEFINED = new Object();

    /**
     * The volatile field is what makes the unlocked first read safe; without it a thread could see
     * a partly built value.
     */
    private volatile T value = (T) UNDEFINED;

    protected SafeLazyFinalReference() {
    }

    public final T get() {
        T result = value;
        if(result == UNDEFINED) {
            // The second check under the lock means initialValue() runs at most once, even when
            // many threads race on the first get().
            synchronized(this) {
                result = value;
                if(result == UNDEFINED) {
                    value = result = initialValue();
                }
            }
        }
        return result;
    }

    /**
     * Returns the initial value for this lazy reference.  Classes that subclass this reference
     * should override this method.
     */
    protected abstract T initialValue();
}
