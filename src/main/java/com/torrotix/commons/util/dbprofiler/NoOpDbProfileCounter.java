/*
 * Serves as the per-thread counter when profiling is off: every start and end call does nothing
 * and the profile it reports is all zeros.
 */
package com.torrotix.commons.util.dbprofiler;

class NoOpDbProfileCounter extends DbProfileCounter {

    @Override
    public void endCommit() {
    }

    @Override
    public void endExecute() {
    }

    @Override
    public void endRollback() {
    }

    @Override
    public void startCommit() {
    }

    @Override
    public void startExecute() {
    }

    @Override
    public void startRollback() {
    }

    @Override
    public DbProfile getProfile() {
        return new DbProfile(0, 0, 0, 0, 0, 0);
    }

}
