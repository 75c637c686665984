package com.torrotix.commons.util.concurrent.once;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.Exceptions;
import com.torrotix.commons.util.assertionerrors.CallDoesNotReturnError;

/**
 * Represents a call result which threw an exception.
 * Actually gets the value by throwing the exception.
 */
final class ExceptionCallResult<T>
    extends CallResult<T> {
    
    /**
     * The exception thrown on call.
     */
    private final Throwable throwable;
    
    /**
     * Constructs a new {@code ExceptionCallResult} with the specified cause.
     * @param throwable the exception thrown on call
     */
    ExceptionCallResult(Throwable throwable) {
        // A result always carries a throwable; null is refused here.
        this.throwable = Check.nonNull(throwable, "throwable");
    }
    
    /**
     * Attempts to realize a value via an exception.
     * @return the result of the call
     */
    @Override
    T get() {
        // Rethrows the stored throwable unchanged, checked exceptions included; the error after it
        // only satisfies the compiler.
        Exceptions.throwIt(throwable);
        
        // ok - we shouldn't get here
        throw new CallDoesNotReturnError();
    }
}
