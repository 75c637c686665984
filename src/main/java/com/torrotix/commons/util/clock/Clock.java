package com.torrotix.commons.util.clock;

/**
 * Values from different implementations are not comparable; only differences from the same clock
 * have meaning.
 */
public interface Clock {
    /**
     * Retrieve the current time.
     *
     * @return the number of nanoseconds for the current time
     */
    public long now();
}
