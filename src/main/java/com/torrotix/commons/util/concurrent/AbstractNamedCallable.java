/*
 * Holds a fixed name, checked by Check.nonNull at construction, for NamedCallable subclasses that
 * supply call() themselves.
 */
package com.torrotix.commons.util.concurrent;

import com.torrotix.commons.util.Check;

public abstract class AbstractNamedCallable<V>
    implements NamedCallable<V> {

    private final String name;

    public AbstractNamedCallable(final String name) {
        this.name = Check.nonNull(name, "name");
    }

    public String getName() {
        return name;
    }
}
