package com.torrotix.commons.util.weighted;

/**
 * Function that assigns a weight to an object.
 *
 * @param <W>
 *        weight type
 * @param <T>
 *        type to weight
 */
public interface WeightFunction<W extends Comparable<W>, T> {
    /**
     * Assigns a weight to an object.
     * @param object
     *        object to weight
     * @return assigned weight
     */
    W weight(T object);
}
