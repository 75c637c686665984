package com.fenmemex.ra.subsys;

/**
 *
 * provides a way to get object name
 */
public interface NameableObject {

    /**
     * get object name
     * @return name
     */
    public String getName();
}
