/*
 * Shares the caller's double array without copying, so set changes it. Indexes are checked only by
 * the array itself, which throws ArrayIndexOutOfBoundsException.
 */
package com.torrotix.commons.util.iterator;

/**
 * Accesses the elements of a double array as Doubles.
 */
final class DoubleArrayAccessor extends ArrayAccessor<Double> {
    private final double[] array;

    DoubleArrayAccessor(double[] array) {
        this.array = array;
    }

    @Override
    public Double get(int index) {
        return array[index];
    }

    @Override
    public void set(int index, Double value) {
        // Unboxing a null value throws NullPointerException.
        array[index] = value;
    }

    @Override
    public int length() {
        return array.length;
    }
}
