/*
 * Orders WeightedObject pairs by applying a supplied comparator to their weights only. create
 * returns null for a null comparator. Weighted passes that null straight to Collections.sort, so
 * the pairs fall back to their own weight-based natural ordering.
 */
package com.torrotix.commons.util.weighted;

import java.util.Comparator;

public class WeightedObjectComparator<W extends Comparable<W>, T>
        implements Comparator<WeightedObject<W, T>> {
    
    public static 
            <W extends Comparable<W>, T> WeightedObjectComparator<W, T> create(
            Comparator<? super W> comparator) {
        if (comparator == null) {
            return null;
        }
        else {
            return new WeightedObjectComparator<W, T>(comparator);
        }
    }
    
    public WeightedObjectComparator(Comparator<? super W> weightComparator) {
        setWeightComparator(weightComparator);
    }

    @Override
    public int compare(WeightedObject<W, T> o1, WeightedObject<W, T> o2) {
        // The wrapped objects are never consulted, so pairs with equal weights compare as 0.
        return getWeightComparator().compare(o1.getWeight(), o2.getWeight());
    }
    
    public Comparator<? super W> getWeightComparator() {
        return weightComparator;
    }

    protected void setWeightComparator(
            Comparator<? super W> weightComparator) {
        this.weightComparator = weightComparator;
    }
    
    private Comparator<? super W> weightComparator;
}
