/*
 * Pairs an object with a comparable weight so that objects can be sorted by weight. The natural
 * ordering compares weights only and leaves the objects out of the comparison. weight() calls the
 * weight function once and wraps the result; Weighted uses this to build, sort and then unwrap its
 * list.
 */
package com.torrotix.commons.util.weighted;

import java.io.Serializable;

public class WeightedObject<W extends Comparable<W>, T> implements
        Comparable<WeightedObject<W, T>>, Serializable {
    private static final long serialVersionUID = 1L;
    
    public static <W extends Comparable<W>, T> WeightedObject<W, T> weight(
            final T object, final WeightFunction<W, T> function) {
        W weight = function.weight(object);
        return create(weight, object);
    }
    
    public static <W extends Comparable<W>, T> WeightedObject<W, T> create(
            W weight, T object) {
        return new WeightedObject<W, T>(weight, object);
    }
    
    public WeightedObject(W weight, T object) {
        this.object = object;
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "(" + getWeight() + ", " + getObject() + ")";
    }
    
    @Override
    public int compareTo(WeightedObject<W, T> o) {
        // Calls compareTo on this pair's weight, so a null weight here throws
        // NullPointerException.
        return getWeight().compareTo(o.getWeight());
    }
    
    public W getWeight() {
        return weight;
    }

    protected void setWeight(W weight) {
        this.weight = weight;
    }
    
    public T getObject() {
        return object;
    }

    protected void setObject(T object) {
        this.object = object;
    }
    
    private W weight;
    private T object;
}
