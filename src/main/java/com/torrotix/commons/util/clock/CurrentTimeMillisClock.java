package com.torrotix.commons.util.clock;

/**
 * Provides a clock based on {@link System#currentTimeMillis()}. This has a resolution of 1 millisecond, but
 * may have a lower precision if the system clock is adjusted forwards or backwards.
 */
public final class CurrentTimeMillisClock
    implements Clock {

    /**
     * Retrieve the current time.
     *
     * @return the number of nanoseconds for the current time (with accuracy down to the millisecond)
     */
    @Override
    public long now() {
        // Milliseconds to nanoseconds, e.g. 1500 ms gives 1500000000; precision stays at 1 ms.
        return System.currentTimeMillis() * 1000000;
    }
}
