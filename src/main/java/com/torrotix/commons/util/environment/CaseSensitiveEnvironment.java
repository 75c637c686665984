/*
 * Environment whose variable names are matched exactly, backed by hash maps for both its state and
 * the maps given to updates.
 */
package com.torrotix.commons.util.environment;

import com.torrotix.commons.util.Case;
import com.torrotix.commons.util.immutable.IImmutableMap;
import com.torrotix.commons.util.immutable.ImmutableHashMap;

import java.util.HashMap;
import java.util.Map;

final class CaseSensitiveEnvironment extends Environment {
    CaseSensitiveEnvironment(Map<String, String> environment) {
        super(environment);
    }
    
    @Override
    public Environment copy() {
        // The constructor copies the current state into a new AtomicState, so later updates to
        // either environment do not reach the other.
        return new CaseSensitiveEnvironment(get());
    }

    @Override
    public Case getCaseSensitivity() {
        return Case.SENSITIVE;
    }

    @Override
    protected IImmutableMap<String, String> newImmutableMap(Map<String, String> value) {
        return ImmutableHashMap.<String, String>create(value);
    }

    @Override
    protected Map<String, String> newMap(Map<String, String> value) {
        return new HashMap<String, String>(value);
    }
}
