/*
 * Records counts and elapsed clock time per operation kind for one thread's profiling session:
 * each start counts and stamps the time, and each end adds the difference to that kind's total.
 */
package com.torrotix.commons.util.dbprofiler;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.clock.Clock;

class RealDbProfileCounter extends DbProfileCounter {
    private final Clock clock;
    private long executeCount;
    private long commitCount;
    private long rollbackCount;
    private long executeTime;
    private long commitTime;
    private long rollbackTime;
    private long startExecute;
    private long startCommit;
    /**
     * One saved start per kind: a second start before its end overwrites the stamp, so only the
     * later interval is timed.
     */
    private long startRollback;
    
    RealDbProfileCounter(Clock clock) {
        this.clock = Check.nonNull(clock, "clock");
    }
    
    public void startCommit() {
        // Counting happens at start, so an operation whose end is never called is counted but adds
        // no time.
        ++commitCount;
        startCommit = clock.now();
    }
    
    public void endCommit() {
        commitTime += clock.now() - startCommit;
    }
    
    public void startExecute() {
        ++executeCount;
        startExecute = clock.now();
    }
    
    public void endExecute() {
        executeTime += clock.now() - startExecute;
    }
    
    public void startRollback() {
        ++rollbackCount;
        startRollback = clock.now();
    }
    
    public void endRollback() {
        rollbackTime += clock.now() - startRollback;
    }
    
    public DbProfile getProfile() {
        return new DbProfile(executeCount, commitCount, rollbackCount, executeTime, commitTime, rollbackTime);
    }
}
