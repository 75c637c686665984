/*
 * Hands out two fixed NoopLock instances, one as the read lock and one as the write lock; each
 * accessor returns the same object on every call.
 */
package com.torrotix.concurrent.noop;

import com.torrotix.commons.util.concurrent.noop.NoopLock;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * Basic ReadWriteLock that does no locking.
 */
@Deprecated
public class NoopReadWriteLock implements ReadWriteLock {
    private final Lock readLock;
    private final Lock writeLock;
    
    public NoopReadWriteLock() {
        readLock = new NoopLock();
        writeLock = new NoopLock();
    }

    @Override
    public Lock readLock() {
        return readLock;
    }

    @Override
    public Lock writeLock() {
        return writeLock;
    }

}
