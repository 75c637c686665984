/*
 * Holds a set of environment variables that can be read by name and changed only through update,
 * which swaps in a rebuilt immutable map. Subclasses decide case sensitivity by supplying the map
 * builders: newMap for a mutable working copy and newImmutableMap for stored state. The global
 * instance takes a snapshot of the process environment once, at class load.
 */
package com.torrotix.commons.util.environment;

import com.torrotix.commons.util.Case;
import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.atomicstate.AtomicState;
import com.torrotix.commons.util.atomicstate.StateUpdate;
import com.torrotix.commons.util.immutable.IImmutableMap;
import com.torrotix.commons.util.nonull.NonNullCollections;

import java.util.HashMap;
import java.util.Map;

public abstract class Environment {
    private static final Environment globalInstance = createFromSystem();
    public static Environment getGlobalInstance() {
        return globalInstance;
    }
    
    public static Environment create(
            final Case sensitivity,
            final Map<String, String> value) {
        final Environment result;
        // Any value other than Case.SENSITIVE, including null, yields a case-insensitive
        // environment.
        if(sensitivity == Case.SENSITIVE) {
            result = new CaseSensitiveEnvironment(value);
        } else {
            result = new CaseInsensitiveEnvironment(value);
        }
        return result;
    }
    
    public static Environment createFromSystem() {
        return create(Case.getSystemCaseSensitivity(), System.getenv());
    }
    
    public static Environment createFromGlobalInstance() {
        return getGlobalInstance().copy();
    }
    
    private final AtomicState<IImmutableMap<String, String>> environment;
    
    Environment(final Map<String, String> initialValue) {
        Check.nonNull(initialValue, "initialValue");
        // Copying into a local HashMap first keeps the non-null check and the built state
        // independent of later changes to the caller's map.
        final Map<String, String> copy = new HashMap<String, String>(initialValue);
        Check.allNonNull(copy, "initialValue");
        final IImmutableMap<String, String> state =
            NonNullCollections.nonNullImmutableMap(newImmutableMap(copy));
        environment = new AtomicState<IImmutableMap<String, String>>(state);
    }
    
    public String get(String name) {
        Check.nonNull(name, "name");
        return environment.get().get(name);
    }
    
    public void update(final EnvironmentUpdate update) {
        Check.nonNull(update, "update");
        environment.update(new StateUpdate<IImmutableMap<String, String>>() {
            @Override
            public IImmutableMap<String, String> newVersion(
                    final IImmutableMap<String, String> oldState) {
                // The callback edits a mutable copy built by newMap from the old state and wrapped
                // by NonNullCollections.nonNullMap; its final contents are rebuilt into the new
                // immutable state.
                final Map<String, String> view =
                    NonNullCollections.nonNullMap(Environment.this.newMap(oldState));
                update.update(view);
                return NonNullCollections.nonNullImmutableMap(Environment.this.newImmutableMap(view));
            }
        });
    }
    
    public void copyTo(final Map<String, String> map) {
        Check.nonNull(map, "map");
        // Clearing first leaves the target holding exactly this environment's entries.
        map.clear();
        map.putAll(get());
    }
    
    public Map<String, String> toMap() {
        return NonNullCollections.nonNullMap(newMap(get()));
    }
    
    /**
     * Returns the stored map itself; update installs a new map instead of altering it, so this
     * result keeps its contents.
     */
    public Map<String, String> toImmutableMap() {
        return get();
    }
    
    public abstract Environment copy();
    
    public abstract Case getCaseSensitivity();
    
    protected IImmutableMap<String, String> get() {
        return environment.get();
    }
    
    protected abstract IImmutableMap<String, String> newImmutableMap(Map<String, String> value);
    
    protected abstract Map<String, String> newMap(Map<String, String> value);
}
