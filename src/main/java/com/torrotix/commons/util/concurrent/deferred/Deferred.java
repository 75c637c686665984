package com.torrotix.commons.util.concurrent.deferred;

import java.util.concurrent.Executor;

/**
 * A poor man's implementation of the jQuery Deferred/Promise pattern.
 * <p>
 * The {@code then},  {@code fail}, and {@code always} methods register actions
 * to perform when a Deferred is resolved, rejected, or is either resolved or
 * rejected, respectively.
 * </p>
 * <p>
 * Actions are executed in the order they are registered. An error thrown by
 * an action halts execution of remaining actions and is propagated out of the
 * resolving or rejecting method.
 * </p>
 * <p>
 * A Deferred is immutable after it is in either <strong>resolved</strong>,
 * <strong>rejected</strong>, or <strong>cancelled</strong> state.
 * </p>
 * <p>
 * An {@code Executor} can be provided to register actions that should be
 * run using the {@code Executor}. If configured, a Deferred's {@code resolve},
 * {@code reject}, or {@code cancel} methods should not be called without
 * guaranteed that the managing {@code Executor} allows more work to be run.
 * </p>
 */
public interface Deferred<T> {
    
    /**
     * Each settling method returns true only for the call that moved the deferred out of its
     * pending state.
     */
    boolean resolve(T value);
    boolean reject(Throwable cause);
    /**
     * Cancelling drops pending actions; none of them run.
     */
    boolean cancel(boolean mayInterruptIfRunning);
    
    Deferred<T> then(Resolved<? super T> action);
    Deferred<T> then(Executor executor, Resolved<? super T> action);
    
    Deferred<T> fail(Rejected action);
    Deferred<T> fail(Executor executor, Rejected action);
    
    /**
     * Runs on resolve or reject, not on cancel.
     */
    Deferred<T> always(Runnable action);
    Deferred<T> always(Executor executor, Runnable action);
    
    boolean isDone();
    boolean isResolved();
    boolean isRejected();
    boolean isCancelled();
}
