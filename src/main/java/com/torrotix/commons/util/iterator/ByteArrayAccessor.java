/*
 * Shares the caller's byte array without copying, so set changes it. Indexes are checked only by
 * the array itself, which throws ArrayIndexOutOfBoundsException.
 */
package com.torrotix.commons.util.iterator;

/**
 * Accesses the elements of a byte array as Bytes.
 */
final class ByteArrayAccessor extends ArrayAccessor<Byte> {
    private final byte[] array;

    ByteArrayAccessor(byte[] array) {
        this.array = array;
    }

    @Override
    public Byte get(int index) {
        return array[index];
    }

    @Override
    public void set(int index, Byte value) {
        // Unboxing a null value throws NullPointerException.
        array[index] = value;
    }

    @Override
    public int length() {
        return array.length;
    }
}
