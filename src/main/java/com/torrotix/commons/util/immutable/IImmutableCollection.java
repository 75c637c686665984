package com.torrotix.commons.util.immutable;

import java.util.Collection;

/**
 * A collection whose contents never change; every mutator throws UnsupportedOperationException.
 */
public interface IImmutableCollection<T> extends Collection<T> {
}
