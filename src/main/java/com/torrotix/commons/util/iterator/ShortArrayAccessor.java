/*
 * Shares the caller's short array without copying, so set changes it. Indexes are checked only by
 * the array itself, which throws ArrayIndexOutOfBoundsException.
 */
package com.torrotix.commons.util.iterator;

/**
 * Accesses the elements of a short array as Shorts.
 */
final class ShortArrayAccessor extends ArrayAccessor<Short> {
    private final short[] array;

    ShortArrayAccessor(short[] array) {
        this.array = array;
    }

    @Override
    public Short get(int index) {
        return array[index];
    }

    @Override
    public void set(int index, Short value) {
        // Unboxing a null value throws NullPointerException.
        array[index] = value;
    }

    @Override
    public int length() {
        return array.length;
    }
}
