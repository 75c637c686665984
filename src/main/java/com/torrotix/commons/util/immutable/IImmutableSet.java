package com.torrotix.commons.util.immutable;

import java.util.Set;

/**
 * A set whose contents never change; every mutator throws UnsupportedOperationException.
 */
public interface IImmutableSet<T> extends IImmutableCollection<T>, Set<T> {
}
