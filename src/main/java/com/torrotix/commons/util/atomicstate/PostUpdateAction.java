package com.torrotix.commons.util.atomicstate;

/**
 * The interface for actions to take following state update.
 */
public interface PostUpdateAction {
    /**
     * Execute the action.
     *
     * @throws Exception if the action fails
     */
    void execute() throws Exception;
}
