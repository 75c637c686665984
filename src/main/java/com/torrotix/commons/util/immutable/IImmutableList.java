package com.torrotix.commons.util.immutable;

import java.util.List;

/**
 * A list whose contents never change; every mutator throws UnsupportedOperationException.
 */
public interface IImmutableList<T> extends IImmutableCollection<T>, List<T> {
}
