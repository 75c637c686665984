package com.torrotix.commons.util.atomicstate;

/**
 * This interface provides a mechanism for atomically changing a state.  It relies on the
 * ability to update the state by consulting the current state, creating a new state from it, then
 * atomically committing that new state if the current state has not changed since creating the new state.  Because code
 * is supplied as the mechanism for the state updates, they may be called multiple times if committing is delayed due
 * to the current state's being updated by another thread.  Thus, this should be done in a pure manner, with no side
 * effects as they cannot be guaranteed.
 *
 * @param <T> the type of the state object
 */
public interface StateUpdate<T> {
    /**
     * Update the current state.
     * 
     * @param oldState the state that is believed to be current by the caller of update()
     * @return the new state to replace the current state
     * @throws Exception if the update fails
     */
    T newVersion(T oldState)
    throws Exception;
}
