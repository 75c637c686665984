/*
 * Wraps any array in one accessor type, so callers can read, write and size it by index without
 * knowing its element type. The static get factory checks that the object is an array and then
 * picks a subclass by component type. Those subclasses supply the three abstract methods.
 */
package com.torrotix.commons.util.iterator;

import com.torrotix.commons.util.Check;

/**
 * Utility class to facilitate getting to array elements via a uniform
 * interface, especially for primitive arrays.
 */
abstract class ArrayAccessor<T> {

    /**
     * Gets an array accessor for the passed array object.
     *
     * @param array The array to access.
     * @return The array accessor.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayAccessor<T> get(Object array) {
        Check.nonNull(array, "array");
        // Objects that are not arrays are refused here, before any of the casts below could fail.
        if (!array.getClass().isArray()) {
            throw new IllegalArgumentException("not an array");
        }

        final Class<?> type = array.getClass().getComponentType();
        if (type == byte.class) {
            return (ArrayAccessor<T>) new ByteArrayAccessor((byte[]) array);
        }
        else if (type == boolean.class) {
            return (ArrayAccessor<T>) new BoolArrayAccessor((boolean[]) array);
        }
        else if (type == short.class) {
            return (ArrayAccessor<T>) new ShortArrayAccessor((short[]) array);
        }
        else if (type == char.class) {
            return (ArrayAccessor<T>) new CharArrayAccessor((char[]) array);
        }
        else if (type == int.class) {
            return (ArrayAccessor<T>) new IntArrayAccessor((int[]) array);
        }
        else if (type == long.class) {
            return (ArrayAccessor<T>) new LongArrayAccessor((long[]) array);
        }
        else if (type == float.class) {
            return (ArrayAccessor<T>) new FloatArrayAccessor((float[]) array);
        }
        else if (type == double.class) {
            return (ArrayAccessor<T>) new DoubleArrayAccessor((double[]) array);
        }
        else {
            // Reference arrays of any depth land here, such as String[] or int[][] (whose
            // component is int[]), since every such array is an Object[]. The cast to
            // ArrayAccessor<T> is unchecked, so a T that does not fit the elements only shows up
            // when values are used.
            return (ArrayAccessor<T>) new ObjectArrayAccessor((Object[]) array);
        }
    }


    public abstract T get(int index);

    public abstract void set(int index, T value);

    public abstract int length();
}
