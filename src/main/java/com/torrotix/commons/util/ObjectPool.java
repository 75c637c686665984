package com.torrotix.commons.util;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A pool of reusable objects. Subclasses supply getNewInstance and may override expire and
 * isObjectValid. All state is guarded by this object's monitor. Callers blocked in checkOut are
 * woken by checkIn, cleanUp and shutdown. Apart from isInitialized and toString, every public
 * method throws IllegalStateException until start() has run.
 */
public abstract class ObjectPool {
    // Class Members
    // ==========================================================================
    /**
     * Logger for this class
     */
    protected static final Logger log = Logger.getLogger(ObjectPool.class);

    /**
     * Used with <code>isAtMaxSize()</code> and the constructor
     * to indicate an unlimited number of objects.
     */
    public static final int NOLIMIT = -1;

    private static String className = ObjectPool.class.getName();

    /**
     * The defaults are read once, at class load, from system properties named after this class
     * plus a suffix, such as ".MIN_OBJECT_COUNT".
     */
    private static int MIN_OBJECT_COUNT = Integer.getInteger(className
            + ".MIN_OBJECT_COUNT", 1);

    private static int MAX_OBJECT_COUNT = Integer.getInteger(className
            + ".MAX_OBJECT_COUNT", NOLIMIT);

    /**
     * Number of seconds before idle objects get removed
     */
    private static int EXPIRATION_TIME = Integer.getInteger(className
            + ".EXPIRATION_TIME", 300); // 5 minutes

    /**
     * Number of seconds to check for expired objects
     */
    private static int CLEAN_UP_INTERVAL = Integer.getInteger(className
            + ".CLEAN_UP_INTERVAL", 300); // 5 minutes

    // Members
    // ==========================================================================
    /**
     * List of checked-in objects
     */
    private List<Saddle> ciObjectList = new LinkedList<Saddle>();

    /**
     * Set of checked-out objects
     */
    protected Set<Object> coObjectSet = new HashSet<Object>();

    /**
     * The number of objects managed by the ObjectPool (including those that
     * have been checked out). Adjusted in myExpire(Object) and in
     * myGetNewInstance().
     */
    private int objectCount = 0;

    private int minObjectCount = MIN_OBJECT_COUNT;

    private int maxObjectCount = MAX_OBJECT_COUNT;

    /**
     * Seconds
     * 
     * @see ObjectPool#EXPIRATION_TIME
     */
    private long expirationTime = EXPIRATION_TIME;

    /**
     * Seconds
     * 
     * @see ObjectPool#CLEAN_UP_INTERVAL
     */
    private long cleanUpInterval = CLEAN_UP_INTERVAL;

    private boolean initialized = false;

    /**
     * The pool shut down?
     */
    private boolean isShutdown = false;

    // Constructors
    // =========================================================================
    /**
     * 
     * Constructs an <code>ObjectPool</code> using the default configuration.
     * 
     */
    public ObjectPool() {
    }

    /**
     * 
     * Constructs an <code>ObjectPool</code> using the specified values.
     * 
     * @param maxObjectCount ObjectPool.NOLIMIT is accepted (no limit)
     */
    public ObjectPool(int minObjectCount, int maxObjectCount,
            int cleanUpInterval, int expirationTime) {
        // Out-of-range arguments keep the system-property defaults: a negative minimum, a zero
        // maximum, or a non-positive interval or expiration time.
        if (minObjectCount >= 0) {
            this.minObjectCount = minObjectCount;
        }

        if (maxObjectCount != 0) {
            this.maxObjectCount = maxObjectCount;
        }

        if (cleanUpInterval > 0) {
            this.cleanUpInterval = cleanUpInterval;
        }

        if (expirationTime > 0) {
            this.expirationTime = expirationTime;
        }
    }

    // Public
    // ================================================================
    /**
     * Initializes the object pool with the desired number of objects and start
     * the clean-up thread.
     */
    public synchronized void start() {
        // start may run only once.
        if (initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has already been initialized.");
        }

        // Setup ObjectPool, set desired number of CheckedInObjects
        Object o = null;
        Saddle s = null;
        // Pre-fills the idle list with minObjectCount objects, each timestamped now.
        for (int i = 0; i < minObjectCount; i++) {
            o = myGetNewInstance();
            s = new Saddle(o);
            ciObjectList.add(s);
        }

        // Start CleanUpThread
        CleanUpThread cleaner = new CleanUpThread();
        // The thread starts before initialized is set, but start holds the lock. The thread's
        // first isShutdown() call therefore blocks until start returns, and by then initialized is
        // true.
        cleaner.start();

        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized int getMinObjectCount() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        return minObjectCount;
    }

    public synchronized int getMaxObjectCount() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        return maxObjectCount;
    }

    /**
     * @return The number of objects in this object pool.
     */
    public synchronized int getObjectCount() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        return objectCount;
    }

    /**
     * 
     * @return The number of objects that are currently checked out.
     */
    public synchronized int getCheckedOutObjectCount() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        return coObjectSet.size();
    }

    /**
     * @return The number of objects that can be checked out before having to
     *         wait.
     */
    public synchronized int getAvailableObjectCount() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        return ciObjectList.size();
    }

    /**
     * 
     * @return Whether or not this object pool is at capacity.
     */
    public synchronized boolean isAtMaxSize() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        // NOLIMIT never reports the pool as full.
        if (maxObjectCount == NOLIMIT) {
            return false;
        }

        // objectCount includes checked-out objects as well as idle ones.
        return objectCount >= maxObjectCount;
    }

    /**
     * 
     * @return The number of seconds separating clean-up thread runs.
     */
    public synchronized int getCleanUpInterval() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        return (int) cleanUpInterval;
    }

    /**
     * 
     * @return The number of seconds an idle object will survive before expiring
     */
    public synchronized int getExpirationTime() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        return (int) expirationTime;
    }

    /**
     * Has no effect if this object pool has already been shut down.
     */
    public synchronized void shutdown() {
        log.debug("coObjectSet: " + coObjectSet);
        log.debug("ciObjectList: " + ciObjectList);

        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        // A repeat call does nothing. Checked-out objects are not touched here; they are expired
        // when they come back through checkIn.
        if (!isShutdown) {
            isShutdown = true;
            // Expire all checked-in objects.
            while (!ciObjectList.isEmpty()) {
                Saddle s = ciObjectList.remove(0);
                try {
                    myExpire(s.getRider());
                }
                catch (Throwable t) {
                // Note: do not propogate yet swallow expiry failures.
                }
            }
            // Wakes callers waiting in checkOut so they see isShutdown and throw.
            notifyAll();
        }
    }

    public synchronized boolean isShutdown() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        return isShutdown;
    }

    /**
     * Obtain an object from the ObjectPool.
     * 
     * @return Returns an object.
     * @throws IllegalStateException If this object pool has been shut down.
     */
    public synchronized Object checkOut() {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        if (isShutdown) {
            throw new IllegalStateException("The ObjectPool has been shutdown.");
        }

        Saddle s = null;
        Object o = null;

        log.debug("ObjectPool: " + this);

        // Wait until there is an object available or this object pool can
        // produce a new one.
        while (ciObjectList.isEmpty() && isAtMaxSize() && !isShutdown) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        // Check to see if this object pool has been shut down by another
        // thread.
        if (isShutdown) {
            throw new IllegalStateException("The ObjectPool has been shutdown.");
        }

        // Attempt to check out an object unless there are no currently
        // available objects.
        if (!ciObjectList.isEmpty()) {
            // Takes the oldest idle object. An invalid one is expired, which lowers objectCount,
            // so a replacement may be created below.
            s = ciObjectList.remove(0);
            o = s.getRider();

            // Make sure the object is valid.
            if (!myIsObjectValid(o)) {
                myExpire(o);
                o = null;
            }
        }

        // Produce a new object if the attempted check out failed and this
        // object pool is below capacity.
        if (o == null && !isAtMaxSize() && !isShutdown) {
            // This can still be null, when getNewInstance yields null or the pool is full. The
            // caller then receives null.
            o = myGetNewInstance();
        }

        if (o != null) {
            coObjectSet.add(o);
        }

        return o;
    }

    /**
     * Returns a checked-out object to the pool.
     * 
     * @param checkedOutObject Checked out object.
     */
    public synchronized void checkIn(Object checkedOutObject) {
        if (!initialized) {
            throw new IllegalStateException(
                    "The ObjectPool has not been initialized.");
        }

        // Only objects handed out by checkOut are accepted. After a check-in, returning the same
        // object again fails here.
        if (!coObjectSet.contains(checkedOutObject)) {
            throw new IllegalArgumentException(
                    "The specified object does not belong to this ObjectPool.");
        }
        coObjectSet.remove(checkedOutObject);

        if (!isShutdown) {
            // A new Saddle restarts the idle clock, so expiry counts from the last check-in, not
            // from creation.
            Saddle s = new Saddle(checkedOutObject);
            ciObjectList.add(s);
            notifyAll();
        }
        else {
            // After shutdown, returned objects are destroyed instead of pooled.
            try {
                myExpire(checkedOutObject);
            }
            catch (Throwable t) {
            // Note: do not propogate yet swallow expiry failures.
            }
        }

    }

    /**
     * Removes and destroys expired objects
     */
    protected synchronized void cleanUp() {
        long now = System.currentTimeMillis(); // what time is it?
        Saddle saddle;
        int index = 0;

        // Never shrinks the idle list below minObjectCount. With expirationTime 300, an entry idle
        // for 300,000 ms or more is removed.
        while (index < ciObjectList.size() && ciObjectList.size() > getMinObjectCount()) {
            saddle = ciObjectList.get(index);

            if ((now - saddle.getCreationTime()) >= (expirationTime * 1000)) {
                try {
                    myExpire(saddle.getRider());
                }
                catch (Exception ex) {
                    log.error(ex.getMessage(), ex);
                }
                // index is not advanced because the next entry shifts into this slot.
                ciObjectList.remove(index);
                saddle = null;
            }
            else {
                index++;
            }
        }

        // wake up anything sleeping
        notifyAll();
    }

    /**
     * Decrements the object count and expires the object.
     */
    protected final void myExpire(Object object) {
        // clear up the count
        objectCount--;

        // The count is lowered before expire runs, so capacity is freed even if expire fails. Its
        // exceptions are logged, not thrown.
        try {
            expire(object);
        }
        catch (Exception ex) {
            log.error(ex, ex);
        }
    }

    /**
     * Destroys the specified object. Does nothing by default.
     */
    protected void expire(Object object) throws Exception {
    }

    /**
     * Creates a new instance of the object with which this pool is used.
     * 
     * @return the new instance of the object, null if the new instance could
     *         not be created
     */
    protected final Object myGetNewInstance() {
        // Only non-null instances are counted, so a null from getNewInstance never uses up
        // capacity.
        Object result = getNewInstance();

        if (result != null) {
            // only increment the size for successfully created
            objectCount++;
        }

        return result;
    }

    /**
     * Create a new instance of an object. If null is returned then that is an
     * indication that the new instance is either invalid or the config has
     * prevented the creation of any more objects (currently checkedOut +
     * checkedIn <= maxObjectCount).
     * 
     * @return A new instance of the checkOut()'d object.
     */
    protected abstract Object getNewInstance();

    /**
     * Checks if the object is valid
     */
    protected final boolean myIsObjectValid(Object object) {
        // Any exception from isObjectValid counts as invalid.
        boolean valid = false;
        try {
            valid = isObjectValid(object);
        }
        catch (Exception ex) {
            // do nothing
        }
        return valid;
    }

    /**
     * Checks if the object is valid.
     */
    protected boolean isObjectValid(Object object) throws Exception {
        // By default every object is treated as valid.
        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[ObjectPool: isInitialized=").append(initialized);
        sb.append(", isShutdown=").append(isShutdown);
        sb.append(", minObjCount=").append(minObjectCount);
        sb.append(", maxObjectCount=").append(maxObjectCount);
        sb.append(", objectCount=").append(objectCount);
        sb.append(", checkedOutCount=").append(coObjectSet.size());
        sb.append(", checkedInCount=").append(ciObjectList.size());
        sb.append(", objectCount=").append(objectCount);
        sb.append(", expirationTime=").append(expirationTime);
        sb.append(", cleanUpInterval=").append(cleanUpInterval);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Wraps a pooled object with the time it entered the idle list. Equality and hash delegate to
     * the rider, so the rider must be non-null for them.
     */
    static class Saddle {
        private Object rider;
        private long creationTime;

        Saddle(Object rider) {
            this.rider = rider;
            this.creationTime = System.currentTimeMillis();
        }

        Object getRider() {
            return rider;
        }

        long getCreationTime() {
            return creationTime;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Saddle)) {
                return false;
            }
            Saddle s = (Saddle) o;
            if (!rider.equals(s.rider)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return rider.hashCode();
        }

        @Override
        public String toString() {
            return String.valueOf(rider);
        }
    }

    /**
     * As a daemon, this thread does not keep the JVM alive. It runs at the lowest priority.
     */
    class CleanUpThread extends Thread {
        CleanUpThread() {
            setPriority(Thread.MIN_PRIORITY);
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!isShutdown()) {
                try {
                    // cleanUpInterval is in seconds, so 300 gives 300,000 ms. An interrupt cuts
                    // the sleep short and runs cleanUp early. The loop checks for shutdown only
                    // after cleanUp, so one pass may run after shutdown, on an empty idle list.
                    sleep(cleanUpInterval * 1000); // wait, by default 5
                                                   // minutes
                }
                catch (InterruptedException e) {
                }
                cleanUp(); // remove expired objects
            }
        }
    }
}
