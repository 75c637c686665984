package com.torrotix.commons.util.lazy;

/**
 * Performs lazy initialization (initialize-on-demand) of a single referenced object.  Is an
 * immutable.
 */
public interface LazyFinalReference<T> {
    /**
     * Returns the referenced value, which may be computed on the first call.
     */
    T get();
}
