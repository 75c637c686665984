package com.torrotix.commons.util.nonull;

/**
 * This interface is not part of the public API - use {@link NonNullCollections} instead.
 *
 * Marker interface used to identify non-null wrapper implementations.
 */
interface NonNull {}
