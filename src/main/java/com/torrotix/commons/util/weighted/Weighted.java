package com.torrotix.commons.util.weighted;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Utility class useful for sorting lists of objects by an assigned weight.
 */
public class Weighted {
    public <W extends Comparable<W>, T> void sort(List<T> list, WeightFunction<W, T> function) {
        sort(list, function, null);
    }
    
    public <W extends Comparable<W>, T> void sort(List<T> list,
            WeightFunction<W, T> function, Comparator<? super W> comparator) {
        // Lists of zero or one element are left untouched, and the weight function is not called
        // for them.
        if (list.size() > 1) {
            // weight and sort
            List<WeightedObject<W, T>> weighted = weight(list, function);
            Comparator<WeightedObject<W, T>> cmp = this.<W, T>newWeightedObjectComparator(comparator);
            // Collections.sort is stable, so elements with equal weights keep their original
            // relative order. A null cmp sorts by WeightedObject.compareTo.
            Collections.sort(weighted, cmp);
            // replace elements
            replaceElements(list, unweight(weighted));
        }
    }

    /**
     * Replaces the elements in dst with the elements from src.  The size of dst
     * is not changed.
     */
    protected <T> void replaceElements(List<? super T> dst, List<? extends T> src) {
        ListIterator<? super T> i = dst.listIterator();
        Iterator<? extends T> j = src.iterator();
        // Stops at the end of the shorter list. Any extra elements of dst are left as they were.
        while (i.hasNext() && j.hasNext()) {
            i.next();
            i.set(j.next());
        }
    }

    /**
     * Weights a single object.
     */
    protected <W extends Comparable<W>, T> WeightedObject<W, T> weight(
            T object, WeightFunction<W, T> f) {
        return WeightedObject.weight(object, f);
    }
    
    /**
     * Weight the elements of a list.
     */
    protected <W extends Comparable<W>, T> List<WeightedObject<W, T>> weight(
            List<T> list, WeightFunction<W, T> f) {
        List<WeightedObject<W, T>> result = new ArrayList<>();
        for (T t : list) {
            result.add(weight(t, f));
        }
        return result;
    }
    
    /**
     * Removes the assigned weights.
     */
    protected <W extends Comparable<W>, T> List<T> unweight(
            List<WeightedObject<W, T>> list) {
        List<T> result = new ArrayList<>();
        for (WeightedObject<W, T> w : list) {
            result.add(w.getObject());
        }
        return result;
    }
    
    /**
     * Creates a new comparator that compares W types using the optional
     * comparator argument, or returns null if the comparator is null so that
     * the natural ordering is used.
     */
    protected <W extends Comparable<W>, T> Comparator<WeightedObject<W, T>> newWeightedObjectComparator(
            final Comparator<? super W> comparator) {
        return WeightedObjectComparator.<W, T>create(comparator);
    }
}
