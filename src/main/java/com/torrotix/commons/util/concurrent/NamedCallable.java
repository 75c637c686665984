package com.torrotix.commons.util.concurrent;

import java.util.concurrent.Callable;

/**
 * Interface for callables which have a descriptive name
 *
 * @param <V> the type the callable will return
 */
public interface NamedCallable<V> extends Callable<V> {
    /**
     * Retrieve the callable's name.
     *
     * @return the name of the callable
     */
    String getName();
}
