/*
 * Environment whose variable names match regardless of case, so get("path") finds an entry stored
 * as PATH. Both the stored state and the mutable maps handed to updates are built with
 * String.CASE_INSENSITIVE_ORDER as their comparator.
 */
package com.torrotix.commons.util.environment;

import com.torrotix.commons.util.Case;
import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.immutable.IImmutableMap;
import com.torrotix.commons.util.immutable.ImmutableTreeMap;

import java.util.Map;
import java.util.TreeMap;

final class CaseInsensitiveEnvironment extends Environment {
    CaseInsensitiveEnvironment(Map<String, String> environment) {
        super(environment);
    }
    
    @Override
    public Environment copy() {
        return new CaseInsensitiveEnvironment(get());
    }

    @Override
    public Case getCaseSensitivity() {
        return Case.INSENSITIVE;
    }

    @Override
    protected IImmutableMap<String, String> newImmutableMap(Map<String, String> value) {
        Check.nonNull(value, "value");
        IImmutableMap<String, String> result = ImmutableTreeMap.empty(String.CASE_INSENSITIVE_ORDER);
        for(Map.Entry<String, String> e : value.entrySet()) {
            result = result.with(e.getKey(), e.getValue());
        }
        return result;
    }

    @Override
    protected Map<String, String> newMap(Map<String, String> value) {
        Check.nonNull(value, "value");
        // Names differing only in case collapse into one TreeMap entry, so the result can hold
        // fewer entries than the source.
        final Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        result.putAll(value);
        return result;
    }
}
