package com.torrotix.commons.util.clock;

/**
 * Provides a clock based on {@link System#nanoTime()}. This is resilient against system clock adjustment, and
 * should have the highest precision and resolution available on the system.
 */
public final class NanoTimeClock
    implements Clock {

    /**
     * Retrieve the current time.
     *
     * @return the current value of {@link System#nanoTime()}
     */
    @Override
    public long now() {
        // Has no fixed origin, so only differences between readings have meaning.
        return System.nanoTime();
    }
}
