/*
 * A callback that receives the cause when a deferred is rejected.
 */
package com.torrotix.commons.util.concurrent.deferred;

public interface Rejected {
    
    void run(Throwable cause);
}
