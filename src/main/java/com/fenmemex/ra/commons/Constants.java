package com.fenmemex.ra.commons;

/**
 *
 * Common module specific constants 
 * 
 */
public interface Constants {
    /**
     *
     * system name for creating actor system
     */
    String ACTOR_SYSTEM = "ActorSystem";

    /**
     * name of the dispatcher used by actors
     */
    String ACTOR_DISPATCHER = "my-pinned-dispatcher";
}
