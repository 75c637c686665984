package com.fenmemex.ra.subsys;

import java.util.Date;

/**
 * Implemented by objects that carry a creation timestamp.
 */
public interface HasCreatedDate {
    /**
     *
     * returns created date for object
     */
    public Date getCreatedDate();
}
