/*
 * Shares the caller's float array without copying, so set changes it. Indexes are checked only by
 * the array itself, which throws ArrayIndexOutOfBoundsException.
 */
package com.torrotix.commons.util.iterator;

/**
 * Accesses the elements of a float array as Floats.
 */
final class FloatArrayAccessor extends ArrayAccessor<Float> {
    private final float[] array;

    FloatArrayAccessor(float[] array) {
        this.array = array;
    }

    @Override
    public Float get(int index) {
        return array[index];
    }

    @Override
    public void set(int index, Float value) {
        // Unboxing a null value throws NullPointerException.
        array[index] = value;
    }

    @Override
    public int length() {
        return array.length;
    }
}
