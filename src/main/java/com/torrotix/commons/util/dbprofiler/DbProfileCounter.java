/*
 * Gives each thread its own profile counter: startProfiling installs a recording counter, database
 * code calls getCounter() around each execute, commit and rollback, and stopProfiling returns the
 * totals as a DbProfile. Outside a start/stop pair, getCounter returns a counter that records
 * nothing.
 */
package com.torrotix.commons.util.dbprofiler;

import com.torrotix.commons.util.clock.CurrentTimeMillisClock;

public abstract class DbProfileCounter {
    private static final ThreadLocal<Boolean> profiling = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };
    private static final ThreadLocal<DbProfileCounter> profileCounter = new ThreadLocal<DbProfileCounter>() {
        @Override
        protected DbProfileCounter initialValue() {
            return new NoOpDbProfileCounter();
        }
    };
    
    public static void startProfiling() {
        if(profiling.get().booleanValue()) {
            throw new IllegalStateException("Already profiling");
        }
        profiling.set(true);
        // A reference fetched with getCounter before this call still points at the no-op counter,
        // so callers must fetch it after starting.
        profileCounter.set(new RealDbProfileCounter(new CurrentTimeMillisClock()));
    }
    
    public static DbProfile stopProfiling() {
        if(!profiling.get().booleanValue()) {
            throw new IllegalStateException("Not profiling");
        }
        profiling.set(false);
        final DbProfileCounter counter = profileCounter.get();
        // Removing rather than resetting means the next getCounter on this thread creates a fresh
        // no-op counter.
        profileCounter.remove();
        return counter.getProfile();
    }
    
    public static DbProfileCounter getCounter() {
        return profileCounter.get();
    }
    
    public abstract DbProfile getProfile();
    
    public abstract void startExecute();
    public abstract void endExecute();
    
    public abstract void startCommit();
    public abstract void endCommit();
    
    public abstract void startRollback();
    public abstract void endRollback();
}
