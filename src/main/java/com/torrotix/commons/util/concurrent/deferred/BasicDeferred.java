/*
 * Implements a one-shot promise. While pending, it collects then, fail and always actions in one
 * list, and the first call to resolve, reject or cancel fixes the state and runs the matching
 * actions in registration order. A single ReentrantLock guards both the list and the state change,
 * and actions run on the settling thread while that lock is held. An action registered after
 * settling runs at once on the caller's thread if it matches the state, and is otherwise dropped.
 * The executor variants wrap an action so that only the hand-off to the executor runs under the
 * lock.
 */
package com.torrotix.commons.util.concurrent.deferred;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

public class BasicDeferred<T>
    implements Deferred<T> {
    
    /**
     * The subclass of the stored Value says which final state was reached, and the is* checks test
     * only that type.
     */
    private static abstract class Value<T> {
        
        abstract T get();
    }
    
    
    private static final class Resolution<T>
        extends Value<T> {
        
        final T value;
        
        Resolution(T value) {
            this.value = value;
        }
        
        @Override
        T get() {
            return value;
        }
    }
    
    
    private static final class Rejection
        extends Value<Throwable> {
        
        final Throwable cause;
        
        Rejection(Throwable cause) {
            this.cause = cause;
        }
        
        @Override
        Throwable get() {
            return cause;
        }
    }
    
    
    /**
     * Cancellation carries no payload, so get always returns null.
     */
    private static final class Cancellation
        extends Value<Void> {
        
        Cancellation() {
        }
        
        @Override
        Void get() {
            return null;
        }
    }
    
    
    /**
     * Registered as a plain Resolved, this wrapper lets the lock-holding thread only submit work;
     * the user action then runs on the executor's thread with the stored result.
     */
    private static final class ExecutorResolved<T>
        implements Resolved<T>, Runnable {
        
        final Executor executor;
        final Resolved<? super T> action;
        
        T result;
        
        ExecutorResolved(Executor executor, Resolved<? super T> action) {
            this.executor = executor;
            this.action = action;
        }
        
        @Override
        public void run(T result) {
            // The result is stored before submission, and the Executor's happens-before rule makes
            // it visible to the thread that later calls run().
            this.result = result;
            
            executor.execute(this);
        }
        
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            action.run(result);
        }
    }
    
    
    /**
     * This is the rejection counterpart of ExecutorResolved; the cause is kept in a field until
     * the executor calls run().
     */
    private static final class ExecutorRejected
        implements Rejected, Runnable {
        
        final Executor executor;
        final Rejected action;
        
        Throwable cause;
        
        ExecutorRejected(Executor executor, Rejected action) {
            this.executor = executor;
            this.action = action;
        }
        
        @Override
        public void run(Throwable cause) {
            this.cause = cause;
            
            executor.execute(this);
        }
        
        @Override
        public void run() {
            action.run(cause);
        }
    }
    
    
    /**
     * This wrapper implements only Runnable, so both run loops treat it as an always action and
     * submit the wrapped action on either outcome.
     */
    private static final class ExecutorRunnable
        implements Runnable {
        
        final Executor executor;
        final Runnable action;
        
        ExecutorRunnable(Executor executor, Runnable action) {
            this.executor = executor;
            this.action = action;
        }
        
        @Override
        public void run() {
            executor.execute(action);
        }
    }
    
    
    /**
     * The lock guards actions and every state transition; because it is reentrant, an action may
     * register further actions on this same deferred.
     */
    private final ReentrantLock lock;
    
    /**
     * The list is created on first registration and reset to null on settling, so null means
     * either nothing registered yet or already settled.
     */
    private List<Object> actions;
    /**
     * Null means pending. The field is written once under the lock, and being volatile lets the
     * is* methods read it without locking.
     */
    private volatile Value<?> value;
    
    public BasicDeferred() {
        this.lock = new ReentrantLock();
    }
    
    @Override
    public boolean resolve(T value) {
        return setResolved(value);
    }
    
    @Override
    public boolean reject(Throwable cause) {
        return setRejected(cause);
    }
    
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling settles the deferred without running any registered action, not even always
        // actions.
        return setCancelled();
    }
    
    @Override
    public Deferred<T> then(Resolved<? super T> action) {
        if (action != null) {
            lock.lock();
            try {
                // Checking the state and adding under the same lock that setResolved takes means
                // an action either lands in the list before settling or sees the final value, so
                // it never runs twice and is never missed.
                if (!isDone()) {
                    add(action);
                }
                else if (isResolved()) {
                    @SuppressWarnings("unchecked")
                    Resolution<T> value = (Resolution<T>) this.value;
                    
                    beforeAction(action);
                    try {
                        action.run(value.get());
                    }
                    finally {
                        afterAction(action);
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
        
        return this;
    }
    
    
    @Override
    public Deferred<T> then(Executor executor,
                            Resolved<? super T> action) {
        if (action != null) {
            if (executor != null) {
                // With a null executor, the action runs directly, as in the one-argument form.
                then(new ExecutorResolved<T>(executor, action));
            }
            else {
                then(action);
            }
        }
        
        return this;
    }
    
    @Override
    public Deferred<T> fail(Rejected action) {
        if (action != null) {
            lock.lock();
            try {
                if (!isDone()) {
                    add(action);
                }
                else if (isRejected()) {
                    Rejection value = (Rejection) this.value;
                    
                    beforeAction(action);
                    try {
                        action.run(value.get());
                    }
                    finally {
                        afterAction(action);
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
        
        return this;
    }
    
    @Override
    public Deferred<T> fail(Executor executor, Rejected action) {
        if (action != null) {
            if (executor != null) {
                fail(new ExecutorRejected(executor, action));
            }
            else {
                fail(action);
            }
        }
        
        return this;
    }
    
    @Override
    public Deferred<T> always(Runnable action) {
        if (action != null) {
            lock.lock();
            try {
                if (!isDone()) {
                    add(action);
                }
                else if (!isCancelled()) {
                    beforeAction(action);
                    try {
                        action.run();
                    }
                    finally {
                        afterAction(action);
                    }
                }
            }
            finally {
                lock.unlock();
            }
        }
        
        return this;
    }
    
    @Override
    public Deferred<T> always(Executor executor, Runnable action) {
        if (action != null) {
            if (executor != null) {
                always(new ExecutorRunnable(executor, action));
            }
            else {
                always(action);
            }
        }
        
        return this;
    }
    
    @Override
    public final boolean isDone() {
        return value != null;
    }
    
    @Override
    public final boolean isResolved() {
        return value instanceof Resolution;
    }
    
    @Override
    public final boolean isRejected() {
        return value instanceof Rejection;
    }
    
    @Override
    public final boolean isCancelled() {
        return value instanceof Cancellation;
    }
    
    protected final boolean setResolved(T value) {
        boolean resolved = false;
        
        lock.lock();
        try {
            if (!isDone()) {
                // The value is set before actions run, so an action that calls then on this
                // deferred finds it done and runs its new action immediately instead of adding to
                // a list already detached.
                this.value = new Resolution<T>(value);
                resolved = true;
                
                // The list is detached first. If an action throws, the exception leaves resolve
                // with the state already set, and the remaining actions are never run.
                runResolveActions(clearActions(), value);
            }
        }
        finally {
            lock.unlock();
        }
        
        return resolved;
    }
    
    protected final boolean setRejected(Throwable cause) {
        boolean rejected = false;
        
        lock.lock();
        try {
            if (!isDone()) {
                value = new Rejection(cause);
                rejected = true;
                
                runRejectActions(clearActions(), cause);
            }
        }
        finally {
            lock.unlock();
        }
        
        return rejected;
    }
    
    protected final boolean setCancelled() {
        boolean cancelled = false;
        
        lock.lock();
        try {
            if (!isDone()) {
                value = new Cancellation();
                cancelled = true;
                
                // On cancel, the detached list is simply discarded.
                clearActions();
            }
        }
        finally {
            lock.unlock();
        }
        
        return cancelled;
    }
    
    /**
     * This hook runs under the lock around each action, and for executor registrations it receives
     * the wrapper object rather than the user's action.
     */
    protected void beforeAction(Object action) {
    }
    
    protected void afterAction(Object action) {
    }
    
    /**
     * This is called only under the lock and only while pending; the assertions document those
     * preconditions.
     */
    private void add(Object action) {
        assert (action instanceof Resolved)
                || (action instanceof Rejected)
                || (action instanceof Runnable);
        assert lock.isHeldByCurrentThread();
        assert !isDone();
        
        if (actions == null) {
            actions = new ArrayList<Object>();
        }
        
        actions.add(action);
    }
    
    /**
     * The result may be null, which both run loops accept as meaning no actions.
     */
    private List<Object> clearActions() {
        assert lock.isHeldByCurrentThread();
        
        List<Object> result = actions;
        
        actions = null;
        
        return result;
    }
    
    private void runResolveActions(List<Object> actions, T result) {
        assert lock.isHeldByCurrentThread();
        
        if (actions != null) {
            for (Object action : actions) {
                assert action != null;
                
                beforeAction(action);
                try {
                    // Resolved is tested first, so an ExecutorResolved, which is also Runnable,
                    // receives the value instead of being run bare.
                    if (action instanceof Resolved) {
                        Resolved<T> resolved = (Resolved<T>) action;
                        
                        resolved.run(result);
                    }
                    else if (action instanceof Runnable && !(action instanceof Rejected)) {
                        Runnable runnable = (Runnable) action;
                        
                        runnable.run();
                    }
                }
                finally {
                    afterAction(action);
                }
            }
        }
    }
    
    private void runRejectActions(List<Object> actions, Throwable cause) {
        assert lock.isHeldByCurrentThread();
        
        if (actions != null) {
            for (Object action : actions) {
                assert action != null;
                
                beforeAction(action);
                try {
                    if (action instanceof Rejected) {
                        Rejected rejected = (Rejected) action;
                        
                        rejected.run(cause);
                    }
                    else if (action instanceof Runnable && !(action instanceof Resolved)) {
                        Runnable runnable = (Runnable) action;
                        
                        runnable.run();
                    }
                }
                finally {
                    afterAction(action);
                }
            }
        }
    }
}
