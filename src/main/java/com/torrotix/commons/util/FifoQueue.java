package com.torrotix.commons.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A fifo queue. Objects added to the end of the queue will rise to the top and
 * will be removed from the queue first.
 */
@Deprecated
public class FifoQueue<T> implements Queue<T> {

    /**
     * Every access to this list goes through a method synchronized on this queue.
     */
    private final LinkedList<T> queue = new LinkedList<T>();

    /**
     * Removes the object that was added to the queue the longest time ago and
     * returns it. If there are no objects in the queue, return null.
     */
    @Override
    public synchronized T remove() {
        // An empty queue yields null rather than an exception, so a stored null element looks the
        // same as an empty queue.
        T result = null;

        if (!queue.isEmpty()) {

            result = queue.removeFirst();
        }

        return result;
    }

    /**
     * A simple check to see if any entries exist inside of the queue.
     * 
     * @return True if the queue is empty, false if not.
     */
    @Override
    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Add an object to the bottom of the queue. They will be removed in fifo
     * order.
     */
    @Override
    public synchronized boolean add(T o) {
        return queue.add(o);
    }
    
    @Override
    public synchronized boolean addAll(Collection<? extends T> col) {
        return queue.addAll(col);
    }
    
    @Override
    public synchronized int size() {
        return queue.size();
    }
    
    @Override
    public synchronized boolean removeAll(Collection<?> c) {
        return queue.removeAll(c);
    }
    
    @Override
    public synchronized void clear() {
        queue.clear();
    }
    
    @Override
    public synchronized <E> E[] toArray(E[] target) {
        return queue.toArray(target);
    }

    @Override
    public synchronized Object[] toArray() {
        return queue.toArray();
    }

    @Override
    public synchronized boolean contains(Object o) {
        return queue.contains(o);
    }

    @Override
    public synchronized boolean containsAll(Collection<?> c) {
        return queue.containsAll(c);
    }

    @Override
    public synchronized boolean remove(Object o) {
        return queue.remove(o);
    }

    /**
     * The iterator walks the live list after the lock is released; holding this queue's lock while
     * iterating keeps other threads' changes out.
     */
    @Override
    public synchronized Iterator<T> iterator() {
        return queue.iterator();
    }

    /**
     * Always throws; this queue does not support retainAll.
     */
    @Override
    public synchronized boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }
}
