/*
 * Runs doRun at most once. Callers that arrive while it is running block on the monitor until it
 * finishes, and every later call returns at once.
 */
package com.torrotix.commons.util.concurrent.once;

public abstract class RunOnceWithWait
    implements Runnable
{
    private volatile boolean done;

    protected RunOnceWithWait() {
        done = false;
    }

    protected abstract void doRun();

    @Override
    public void run() {
        if (!done) {
            synchronized (this) {
                // This second check inside the monitor stops a thread that was waiting from
                // running doRun again after the first run has finished.
                if (!done) {
                    try {
                        doRun();
                    }
                    finally {
                        // Setting the flag in finally marks the work as done even when doRun
                        // throws, so the exception reaches only the first caller and there is no
                        // retry.
                        done = true;
                    }
                }
            }
        }
    }
}
