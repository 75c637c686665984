package com.torrotix.commons.util.immutable;

/**
 * An immutable list, with random access or without it.
 */
public interface IImmutableVector<T> extends IImmutableList<T> {
}
