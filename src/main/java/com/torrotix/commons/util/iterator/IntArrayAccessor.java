/*
 * Shares the caller's int array without copying, so set changes it. Indexes are checked only by
 * the array itself, which throws ArrayIndexOutOfBoundsException.
 */
package com.torrotix.commons.util.iterator;

/**
 * Accesses the elements of an int array as Integers.
 */
final class IntArrayAccessor extends ArrayAccessor<Integer> {
    private final int[] array;

    IntArrayAccessor(int[] array) {
        this.array = array;
    }

    @Override
    public Integer get(int index) {
        return array[index];
    }

    @Override
    public void set(int index, Integer value) {
        // Unboxing a null value throws NullPointerException.
        array[index] = value;
    }

    @Override
    public int length() {
        return array.length;
    }
}
