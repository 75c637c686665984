package com.torrotix.commons.util;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This class provides the ability to block on removal of an element / elements
 * in a queue.  This implementation depends on the implementation of the queue
 * provided on the constructor.  This method is thread safe.
 */
@Deprecated
public class BlockingQueue <T> implements Queue<T> {
    private static final Logger log = Logger.getLogger(BlockingQueue.class);
    
    /**
     * The underlying queue.
     */
    private Queue<T> queue = null;
    
    /**
     * Flag to shutdown the queue.
     */
    private boolean isShutdown = false;
    
    /**
     * This constructor takes a queue which is wrapped with this class. 
     * @param queue the queue to be wrapped
     */
    public BlockingQueue(Queue<T> queue) {
        this.queue = queue;
    }

    /**
     * Gets the next object in the queue.  If the queue is empty this method
     * blocks, otherwise it returns the next object.
     * @return the next object in the queue or null
     * @see Queue#remove()
     */
    public synchronized T remove() {
        T result = null;
        // A loop rather than a single wait: a wakeup can be spurious, or another remover can take
        // the element first. So emptiness is rechecked each time.
        while (queue.isEmpty() && !isShutdown()) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                // Before shutdown an interrupt is only logged and waiting continues. After
                // shutdown it ends the wait.
                if (!isShutdown()) {
                    log.error(e, e);
                }
                else {
                    break;
                }
            }
        }
        // Once shut down, this returns null even if elements remain in the wrapped queue.
        if (!isShutdown()) {
            result = queue.remove();
        }
        return result;
    }
    
    /**
     * Returns true if the queue is empty.
     * @return true if the queue is empty
     * @see Queue#isEmpty()
     */
    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }
    
    /**
     * This method shuts down the queue which marks the queue as no longer
     * being useable on future remove events.
     */
    public synchronized void shutdown() {
        this.isShutdown = true;
        // Wakes every blocked remover so each sees the flag and returns null instead of waiting
        // forever.
        notifyAll();
    }
    
    /**
     * Gets whether this queue is shut down.
     * @return whether this queue is shutdown
     */
    private synchronized boolean isShutdown() {
        // Safe to call from the synchronized methods above, since the monitor is reentrant.
        return this.isShutdown;
    }

    /**
     * Adds an object to the queue.
     * @param o the object to add.
     */
    public synchronized boolean add(T o) {
        boolean result = queue.add(o);
        if (result) {
            // One element was added, so waking a single waiter is enough.
            notify();
        }
        return result;
    }

    /**
     * Wrapping method for queue
     * @see Queue#addAll(java.util.Collection)
     */
    public synchronized boolean addAll(Collection<? extends T> col) {
        boolean result = queue.addAll(col);
        if (result) {
            // Several elements may have arrived, so all waiters are woken and each competes for
            // one.
            notifyAll();
        }
        return result;
    }

    /**
     * Wrapping method for queue
     * @see Queue#size()
     */
    public synchronized int size() {
        return queue.size();
    }

    /**
     * Wrapping method for queue
     * @see Queue#removeAll(java.util.Collection)
     */
    public synchronized boolean removeAll(Collection<?> c) {
        return queue.removeAll(c);
    }

    /**
     * Wrapping method for queue
     * @see Queue#clear()
     */
    public synchronized void clear() {
        queue.clear();
    }

    /**
     * Wrapping method for queue
     * @see Queue#toArray(Object[])
     */
    public synchronized <E> E[] toArray(E[] target) {
        return queue.toArray(target);
    }

    /**
     * Wrapping method for queue
     * @see Queue#toArray()
     */
    public synchronized Object[] toArray() {
        return queue.toArray();
    }

    /**
     * Wrapping method for queue
     * @see Queue#contains(java.lang.Object)
     */
    public synchronized boolean contains(Object o) {
        return queue.contains(o);
    }

    /**
     * Wrapping method for queue
     * @see Queue#containsAll(java.util.Collection)
     */
    public synchronized boolean containsAll(Collection<?> c) {
        return queue.containsAll(c);
    }

    /**
     * Wrapping method for queue
     * @see Queue#remove(java.lang.Object)
     */
    public synchronized boolean remove(Object o) {
        return queue.remove(o);
    }

    /**
     * Wrapping method for queue
     * @see Queue#iterator()
     */
    public synchronized Iterator<T> iterator() {
        return queue.iterator();
    }

    /**
     * Not supported.
     * @throws UnsupportedOperationException always
     */
    public synchronized boolean retainAll(Collection<?> c) {
        // Always throws. The wrapped queue is never asked to retain.
        throw new UnsupportedOperationException();
    }
}
