/*
 * A callback that receives the value when a deferred is resolved.
 */
package com.torrotix.commons.util.concurrent.deferred;

public interface Resolved<T> {
    
    void run(T value);
}
