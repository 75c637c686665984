/*
 * Shares the caller's boolean array without copying, so set changes it. Indexes are checked only
 * by the array itself, which throws ArrayIndexOutOfBoundsException.
 */
package com.torrotix.commons.util.iterator;

/**
 * Accesses the elements of a boolean array as Booleans.
 */
final class BoolArrayAccessor extends ArrayAccessor<Boolean> {
    private final boolean[] array;

    BoolArrayAccessor(boolean[] array) {
        this.array = array;
    }

    @Override
    public Boolean get(int index) {
        return array[index];
    }

    @Override
    public void set(int index, Boolean value) {
        // Unboxing a null value throws NullPointerException.
        array[index] = value;
    }

    @Override
    public int length() {
        return array.length;
    }
}
