package com.torrotix.commons.util.atomicstate;

import com.torrotix.commons.util.Exceptions;
import com.torrotix.commons.util.assertionerrors.CallDoesNotReturnError;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * This class provides a mechanism for atomically updating some state.  Updates are
 * performed by supplying a piece of code to apply to the current state to come up with a
 * new state; updates are atomically committed if the state has not been updated since the
 * beginning of the update, and retried if it has been updated.  Since atomically tying
 * side-effects to an update is generally not possible, the update should be confined to
 * computing the new state.  All reads and writes of the state (except for bootstrapping)
 * go through the {@link #get()} and {@link #update(StateUpdate)} methods.
 * <P>
 * <b>Warning:</b> The update() method may call update code associated with the state
 * updates multiple times.  This code should have no side effects and should be pure.  If
 * side effects need to be applied after update, they should be applied using post-update
 * actions. These actions should be used sparingly, as they run on the calling thread, 
 * so should be fast.  A longer or potentially blocking operation should be handed off to 
 * another thread 
 *
 * @param <T> the type of the state to be mutated
 */
public class AtomicState<T> {
    /** Logger. */
    private static final Logger log = Logger.getLogger(AtomicState.class);

    /** Whether or not we're updating state. */
    private static final ThreadLocal<Boolean> updating = new ThreadLocal<Boolean>() {
        // Per-thread flag; it is true only between beginUpdate() and endUpdate() on the same
        // thread.
        @Override
        protected Boolean initialValue() {
            if (log.isTraceEnabled()) {
                log.trace("Initializing TLS updating");
            }
            
            return false;
        }
    };
    
    /** Actions to run post update. */
    private static final ThreadLocal<List<PostUpdateAction>> postUpdateActions = new ThreadLocal<List<PostUpdateAction>>() {
        // Each thread gets its own list, so actions scheduled in one update never run for another
        // thread.
        @Override
        protected List<PostUpdateAction> initialValue() {
            if (log.isTraceEnabled()) {
                log.trace("Initializing TLS postUpdateActions");
            }
            
            return new LinkedList<PostUpdateAction>();
        }
    };
    
    /** The state. */
    private final AtomicReference<T> state;

    /**
     * If invoked during a {@link #update(StateUpdate)}, will schedule the action for
     * execution following a successful commit for that update.  This is useful for side
     * effects which may need to occur, but cannot be executed during the update due to its
     * functional nature.
     *
     * @param action the {@link PostUpdateAction} to schedule
     */
    public static void addPostUpdateAction(final PostUpdateAction action) {
        // Actions are only accepted inside update(); outside it there is no commit for them to
        // follow.
        if (isUpdating()) {
            postUpdateActions.get().add(action);

            if (log.isTraceEnabled()) {
                log.trace("Post-update action added");
            }
        } else {
            throw new IllegalStateException("Tried to add post-update action while not in update");
        }
    }

    /**
     * Drops the whole list; the next get() on this thread creates a fresh empty one.
     */
    public static void removePostUpdateActions() {
        if (isUpdating()) {
            postUpdateActions.remove();

            if (log.isTraceEnabled()) {
                log.trace("Removed post-update actions");
            }
        } else {
            throw new IllegalStateException("Tried to clear post-update actions while not in update");
        }
    }

    /**
     * Whether or not we're currently updating state for this thread.
     *
     * @return true if we're updating state, false otherwise
     */
    public static boolean isUpdating() {
        // When false, the entry is removed so threads that never update keep no thread-local
        // value.
        final boolean result = updating.get();

        if (!result) {
            updating.remove();
        }

        return result;
    }

    /**
     * Retrieve the current post-update actions.
     *
     * @return the current post-update actions.
     */
    private static List<PostUpdateAction> getPostUpdateActions() {
        return postUpdateActions.get();
    }

    /**
     * Signal that we are updating state.
     */
    private static void beginUpdate() {
        updating.set(true);

        if (log.isDebugEnabled()) {
            log.debug("Update begun");
        }
    }

    /**
     * Signal that we are no longer updating state.
     */
    private static void endUpdate() {
        // remove() rather than set(false), so no thread-local entry is left on pooled threads.
        updating.remove();

        if (log.isDebugEnabled()) {
            log.debug("Update ended");
        }
    }

    /**
     * Constructor.
     *
     * @param initialValue the initial value of the state
     */
    public AtomicState(final T initialValue) {
        this.state = new AtomicReference<T>(initialValue);
    }

    /**
     * Update the state that this class protects.
     *
     * @param update the {@link StateUpdate} object to be use to update the state
     */
    final public void update(final StateUpdate<T> update) {
        // Set first, so get() on this thread throws while the update code runs.
        beginUpdate();
        
        List<PostUpdateAction> postUpdateActions;
        try {
            try {
                try {
                    T oldState;
                    T newState;

                    int tryCount = 0;
                    do {
                        if (log.isTraceEnabled() && (tryCount > 0)) {
                            log.trace("Retrying update after attempt " + tryCount);
                        }

                        // remove any existing post-update actions
                        removePostUpdateActions();
                        
                        oldState = this.state.get();
                        
                        // May run several times if another thread commits in between; it must have
                        // no side effects.
                        newState = update.newVersion(oldState);
                        tryCount++;

                        if (log.isTraceEnabled()) {
                            log.trace("Attempting state update commit...");
                        }
                    } while (!state.compareAndSet(oldState, newState));

                    if (log.isDebugEnabled()) {
                        log.debug("State update committed after attempt " + tryCount);
                    }
                } catch (Throwable t) {
                    try {
                        if (log.isDebugEnabled()) {
                            log.debug("Update aborted by exception");
                        }
                    } finally {
                        // throws t
                        Exceptions.throwIt(t);
                    }
                    // Only satisfies the compiler; throwIt always throws.
                    throw new CallDoesNotReturnError();
                }

                // The list is captured before the finally clears the thread-local, so the
                // committed actions are kept.
                postUpdateActions = getPostUpdateActions();
            } finally {
                // ensure we reset the state
                removePostUpdateActions();
            }
        } finally {
            // Cleared before the actions run, so an action may call get() or start a new update.
            endUpdate();
        }
        
        try {
            if (log.isDebugEnabled()) {
                log.debug("Executing " + postUpdateActions.size() + " post-update actions");
            }
            
            // Runs on the caller's thread, in the order added, only after a commit; if one throws,
            // the rest are skipped.
            for (final PostUpdateAction action : postUpdateActions) {
                action.execute();
            }
        } catch (Throwable t) {
            // throws t
            Exceptions.throwIt(t);
            throw new CallDoesNotReturnError();
        }
    }

    /**
     * Retrieve the current version of the state.  This is final so it cannot be modified.
     * All reads and writes of the state should go through this and
     * {@link #update(StateUpdate)} once the object has been created.
     *
     * @return the current state
     */
    final public T get() {
        // We don't want users of this Class reading the state during the update
        if (isUpdating()) { 
            // Reads inside update code must use the oldState argument instead.
            throw new IllegalStateException("Read of current state while in update"); 
        }

        return this.state.get();
    }
}
