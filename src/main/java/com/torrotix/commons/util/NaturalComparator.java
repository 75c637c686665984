package com.torrotix.commons.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders by the elements' own compareTo; an element that is not Comparable fails with
 * ClassCastException when compared.
 */
public class NaturalComparator<T> implements Comparator<T>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    @SuppressWarnings("unchecked")
    public int compare(T o1, T o2) {
        // A null o1 throws NullPointerException; o2 goes to compareTo as it is.
        return ((Comparable<Object>) o1).compareTo(o2);
    }
}
