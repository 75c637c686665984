/*
 * Shares the caller's char array without copying, so set changes it. Indexes are checked only by
 * the array itself, which throws ArrayIndexOutOfBoundsException.
 */
package com.torrotix.commons.util.iterator;

/**
 * Accesses the elements of a char array as Characters.
 */
final class CharArrayAccessor extends ArrayAccessor<Character> {
    private final char[] array;

    CharArrayAccessor(char[] array) {
        this.array = array;
    }

    @Override
    public Character get(int index) {
        return array[index];
    }

    @Override
    public void set(int index, Character value) {
        // Unboxing a null value throws NullPointerException.
        array[index] = value;
    }

    @Override
    public int length() {
        return array.length;
    }
}
