package com.torrotix.commons.util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class contains static methods for manipulating bit boundaries in
 * integers and longs. Be aware of allignment when using these static methods.
 * This class is not meant to provide automatic bit alignment. However, not all
 * methods require the callee to be bit aware.
 */
public final class Bits {
    
    /**
     * Throws so that even reflective instantiation fails. The class only holds static methods.
     */
    private Bits() {
        throw new UnsupportedOperationException();
    }
    
    /*
     * Clear methods
     */
    
    /**
     * Clears the atomic integer in a threadsafe/atomic way. This should only be
     * used if the flag is going to change often. If it is difficult to imagine
     * the atomic integer being updated more than once then this method should
     * be avoided. Stored as an atomic for incrementing accross multiple threads.
     * 
     * @param atomic integer value to clear flag
     * @param flag flag to reset
     * @return value with flag cleared
     */
    public static int clear(final AtomicInteger atomic, final int flag) {
        // Compare-and-set loop: read, compute, and retry if another thread changed the value in
        // between, so no concurrent update to other bits is lost. The returned value is the one
        // this call wrote. Another thread may already have replaced it.
        int oldValue, newValue;
        do {
            oldValue = atomic.get();
            newValue = clear(oldValue, flag);
        } while (!atomic.compareAndSet(oldValue, newValue));
        return newValue;
    }
    
    /**
     * Clears the atomic long in a threadsafe way. This should only be used if
     * the flag is going to change often. If it is difficult to imagine the
     * atomic long being updated more than once then this method should be
     * avoided. Stored as an atomic for incrementing accross multiple threads.
     * 
     * @param atomic long value to clear flag
     * @param flag flag to reset
     * @return value with flag cleared
     */
    public static long clear(final AtomicLong atomic, final long flag) {
        // Same retry loop as the int version. Each successful pass clears the flag exactly once,
        // based on the value read in that pass.
        long oldValue, newValue;
        do {
            oldValue = atomic.get();
            newValue = clear(oldValue, flag);
        } while (!atomic.compareAndSet(oldValue, newValue));
        return newValue;
    }
    
    /**
     * Clears an integer by setting the flag passed in to false.
     * 
     * @param value integer value to clear flag
     * @param flag flag to reset
     * @return value with flag cleared
     */
    public static int clear(final int value, final int flag) {
        // Example: value 0b1011 with flag 0b0011 gives 0b1000. Flag bits that were already clear
        // stay clear, so clearing twice is harmless.
        return value & ~flag;
    }
    
    /**
     * Clears a long by setting the flag passed in to false.
     * 
     * @param value long value to clear flag
     * @param flag flag to reset
     * @return value with flag cleared
     */
    public static long clear(final long value, final long flag) {
        return value & ~flag;
    }
    
    /*
     * Invert methods
     */
    
    /**
     * Inverts the atomic integer. This method should only be used if the value
     * passed in is going to be used a limited number of times. This is a good
     * method for a proxy atomic value.
     * 
     * @param atomic flag value to toggle
     * @param flag flag to enable / disable
     * @return value with the flag toggled
     */
    public static int invert(final AtomicInteger atomic, final int flag) {
        // Retry loop as in clear. Under contention each call still toggles exactly once, so two
        // concurrent inverts cancel out rather than one being lost.
        int oldValue, newValue;
        do {
            oldValue = atomic.get();
            // The computation must stay inside the loop, since it depends on the freshly read
            // oldValue.
            newValue = invert(oldValue, flag);
        } while (!atomic.compareAndSet(oldValue, newValue));
        return newValue;
    }
    
    /**
     * Inverts the atomic long. This method should only be used if the value
     * passed in is going to be used a limited number of times. This is a good
     * method for a proxy atomic value.
     * 
     * @param atomic flag value to toggle
     * @param flag flag to enable / disable
     * @return value with the flag toggled
     */
    public static long invert(final AtomicLong atomic, final long flag) {
        long oldValue, newValue;
        do {
            oldValue = atomic.get();
            newValue = invert(oldValue, flag);
        } while (!atomic.compareAndSet(oldValue, newValue));
        return newValue;
    }
    
    /**
     * Inverts the integer flag value.
     * 
     * @param value integer that needs to toggle the flag
     * @param flag flag that should be inverted
     * @return value with flag inverted
     */
    public static int invert(final int value, final int flag) {
        // Example: 0b1010 ^ 0b0110 gives 0b1100. Applying the same flag twice restores the
        // original value.
        return value ^ flag;
    }
    
    /**
     * Inverts the long flag value.
     * 
     * @param value long number that needs to toggle the flag
     * @param flag flag that should be inverted
     * @return value with flag inverted
     */
    public static long invert(final long value, final long flag) {
        return value ^ flag;
    }
    
    /*
     * Is Any Set methods
     */
    
    /**
     * Checks if any flag numbers are set in an atomic integer.
     * 
     * @param atomic integer to check
     * @param mask flag to compare with
     * @return if any flags are set
     */
    public static boolean isAnySet(final AtomicInteger atomic, final int mask) {
        // Reads the atomic once, so the result is a snapshot. It is true if at least one bit of
        // mask is set. A mask of 0 always gives false.
        return (atomic.get() & mask) != 0;
    }
    
    /**
     * Checks if any flag numbers are set in an atomic long.
     * 
     * @param atomic long to check
     * @param mask flag to compare with
     * @return if any flags are set
     */
    public static boolean isAnySet(final AtomicLong atomic, final long mask) {
        return (atomic.get() & mask) != 0;
    }
    
    /**
     * Checks if any flag numbers are set in an integer.
     * 
     * @param value integer flag to check
     * @param mask flag to compare with
     * @return if any flags are set
     */
    public static boolean isAnySet(final int value, final int mask) {
        return (value & mask) != 0;
    }
    
    /**
     * Checks if any flag numbers are set in a long.
     * 
     * @param value long flag to check
     * @param mask flag to compare with
     * @return if any flags are set
     */
    public static boolean isAnySet(final long value, final long mask) {
        return (value & mask) != 0;
    }
    
    /*
     * Is Set methods
     */
    
    /**
     * Checks if all flag numbers are set in an atomic integer.
     * 
     * @param atomic integer to check
     * @param flag flag to compare with
     * @return if all flags are set
     */
    public static boolean isSet(final AtomicInteger atomic, final int flag) {
        // Every bit of flag must be present. Example: value 0b0110 with flag 0b0100 is true, but
        // with flag 0b0101 it is false. A flag of 0 always gives true.
        return (atomic.get() & flag) == flag;
    }
    
    /**
     * Checks if all flag numbers are set in an atomic long.
     * 
     * @param atomic long to check
     * @param flag flag to compare with
     * @return if all flags are set
     */
    public static boolean isSet(final AtomicLong atomic, final long flag) {
        return (atomic.get() & flag) == flag;
    }
    
    /**
     * Checks if all the flag numbers are set in the integer passed in.
     * 
     * @param value value to test
     * @param flag flag to test for
     * @return if all flags are set
     */
    public static boolean isSet(final int value, final int flag) {
        // Unlike isAnySet, a multi-bit flag only passes when all its bits are set.
        return (value & flag) == flag;
    }
    
    /**
     * Checks if all the flag numbers are set in the long passed in.
     * 
     * @param value value to test
     * @param flag flag to test for
     * @return if all flags are set
     */
    public static boolean isSet(final long value, final long flag) {
        return (value & flag) == flag;
    }
    
    /*
     * Set methods
     */
    
    /**
     * Sets the atomic integer in a threadsafe way. This should only be used if
     * the flag is going to change often. If it is difficult to imagine the
     * atomic integer being updated more than once then this method should be
     * avoided. Stored as an atomic for incrementing accross multiple threads.
     * 
     * @param atomic integer value to set the flag on
     * @param flag flag to enable
     * @return value with the flag set
     */
    public static int set(final AtomicInteger atomic, final int flag) {
        // Retry loop as in clear. Setting is idempotent, so a retry after losing a race still
        // yields the flag set.
        int oldValue, newValue;
        do {
            oldValue = atomic.get();
            newValue = set(oldValue, flag);
        } while (!atomic.compareAndSet(oldValue, newValue));
        return newValue;
    }
    
    /**
     * Sets or clears the atomic integer in a threadsafe way. This should only
     * be used if the flag is going to change often. If it is difficult to
     * imagine the atomic integer being updated more than once then this method
     * should be avoided. Stored as an atomic for incrementing accross multiple
     * threads.
     * 
     * @param atomic integer value to set / clear the flag on
     * @param flag flag to enable / disable
     * @param flagState if the flag should be true or false
     * @return value with a flag set / cleared
     */
    public static int set(final AtomicInteger atomic, final int flag,
            final boolean flagState) {
        // Delegates to one of the two atomic loops. The choice of set or clear is fixed before any
        // read of the atomic.
        return flagState ? set(atomic, flag) : clear(atomic, flag);
    }
    
    /**
     * Sets the atomic long in a threadsafe way. This should only be used if
     * the flag is going to change often. If it is difficult to imagine the
     * atomic long being updated more than once then this method should be
     * avoided. Stored as an atomic for incrementing accross multiple threads.
     * 
     * @param atomic long value to set the flag on
     * @param flag flag to enable
     * @return value with the flag set
     */
    public static long set(final AtomicLong atomic, final long flag) {
        // Same compare-and-set retry as the int version, over 64 bits.
        long oldValue, newValue;
        do {
            oldValue = atomic.get();
            newValue = set(oldValue, flag);
        } while (!atomic.compareAndSet(oldValue, newValue));
        return newValue;
    }
    
    /**
     * Sets a flag on the integer number.
     * 
     * @param value integer to set the flag on
     * @param flag flag to enable
     * @return value with the flag set
     */
    public static int set(final int value, final int flag) {
        // Example: 0b1000 | 0b0011 gives 0b1011. Bits already set stay set.
        return value | flag;
    }
    
    /**
     * Sets or clears a flag on the number.
     * 
     * @param value integer to set / clear the flag on
     * @param flag flag setting to use
     * @param flagState if the flag should be true or false
     * @return value with the flag changed
     */
    public static int set(final int value, final int flag,
            final boolean flagState) {
        // True sets the flag bits and false clears them. Other bits of value are unchanged either
        // way.
        return flagState ? set(value, flag) : clear(value, flag);
    }
    
    /**
     * Sets a flag on the long number.
     * 
     * @param value long to set the flag on
     * @param flag flag to enable
     * @return value with the flag set
     */
    public static long set(final long value, final long flag) {
        return value | flag;
    }
    
    /**
     * Sets or clears a flag on the number.
     * 
     * @param value long to set / clear the flag on
     * @param flag flag setting to use
     * @param flagState if the flag should be true or false
     * @return value with the flag changed
     */
    public static long set(final long value, final long flag,
            final boolean flagState) {
        // Long counterpart of the int set/clear choice.
        return flagState ? set(value, flag) : clear(value, flag);
    }
    
}
