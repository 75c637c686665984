/*
 * Shares the caller's array without copying, so set changes it. Indexes are checked only by the
 * array itself.
 */
package com.torrotix.commons.util.iterator;

/**
 * Accesses the elements of an array of references.
 */
final class ObjectArrayAccessor extends ArrayAccessor<Object> {
    private final Object[] array;

    ObjectArrayAccessor(Object[] array) {
        this.array = array;
    }

    @Override
    public Object get(int index) {
        return array[index];
    }

    @Override
    public void set(int index, Object value) {
        // A value that is not of the array's runtime element type throws ArrayStoreException.
        array[index] = value;
    }

    @Override
    public int length() {
        return array.length;
    }
}
