/*
 * Static factories for BasicDeferred instances in the pending, resolved or rejected state. On an
 * already-settled instance, a later matching then or fail runs at once on the caller's thread.
 */
package com.torrotix.commons.util.concurrent.deferred;

public class Deferreds {
    
    public static <T> Deferred<T> unresolved() {
        return new BasicDeferred<T>();
    }
    
    public static <T> Deferred<T> resolved(T value) {
        Deferred<T> result = new BasicDeferred<T>();
        
        result.resolve(value);
        
        return result;
    }
    
    public static <T> Deferred<T> rejected(Throwable cause) {
        Deferred<T> result = new BasicDeferred<T>();
        
        result.reject(cause);
        
        return result;
    }
    
    
    /**
     * Throwing here keeps the class from being instantiated, even through reflection.
     */
    private Deferreds() {
        throw new UnsupportedOperationException();
    }
}
