package com.fenmemex.ra.subsys;

/**
 *
 * provides a way to get object id
 */
public interface IdentifiableObject<T> {

    /**
     * get object id
     * @return id
     */
    public T getId();
}
