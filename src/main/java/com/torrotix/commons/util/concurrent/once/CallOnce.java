package com.torrotix.commons.util.concurrent.once;

import com.torrotix.commons.util.lazy.SafeLazyFinalReference;

import java.util.concurrent.Callable;

/**
 * A callable that only executes once.
 */
public abstract class CallOnce<V>
    implements Callable<V> {
    
    /**
     * The result of the call.
     */
    private final SafeLazyFinalReference<CallResult<V>> result =
        new SafeLazyFinalReference<CallResult<V>>() {
            // Evaluated once by the lazy reference; any Throwable is caught and stored, so a
            // failed call is never retried.
            @Override
            protected final CallResult<V> initialValue() {
                try {
                    return new ValueCallResult<V>(doCall());
                }
                catch (Throwable t) {
                    return new ExceptionCallResult<V>(t);
                }
            }
        };
    
    
    /**
     * Constructs a new {@code CallOnce}.
     */
    protected CallOnce() {
    }
    
    /**
     * Executes the underlying call using the result of the first invocation if
     * it is available.
     * @return first call result
     */
    @Override
    public final V call() {
        // Every call replays the first outcome: the same value, or the same throwable thrown
        // again.
        return result.get().get();
    }
    
    /**
     * This method contains the logic for which it implements an execute-once
     * pattern.
     * @return output of the first call
     */
    @SuppressWarnings({"RedundantThrows"})
    protected abstract V doCall() throws Exception;
}
