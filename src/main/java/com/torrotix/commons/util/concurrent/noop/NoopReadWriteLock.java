/*
 * A ReadWriteLock whose read and write locks are two separate NoopLock instances, each created
 * once in the constructor and returned unchanged on every call.
 */
package com.torrotix.commons.util.concurrent.noop;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

public class NoopReadWriteLock
    implements ReadWriteLock {
    
    /** The read lock */
    private final Lock readLock;
    /** The write lock */
    private final Lock writeLock;
    
    /**
     * Create an instance.
     */
    public NoopReadWriteLock() {
        this.readLock = new NoopLock();
        this.writeLock = new NoopLock();
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.locks.ReadWriteLock#readLock()
     */
    @Override
    public Lock readLock() {
        return readLock;
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.locks.ReadWriteLock#writeLock()
     */
    @Override
    public Lock writeLock() {
        return writeLock;
    }
}
