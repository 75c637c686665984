/*
 * Static helpers that test a throwable or its cause chain for thread interruption, find the root
 * cause, and rethrow any throwable, checked or not, without a throws clause.
 */
package com.torrotix.commons.util;

import com.torrotix.commons.util.assertionerrors.CallDoesNotReturnError;

import java.io.InterruptedIOException;

public final class Exceptions {

    public static boolean isInterruption(Throwable t) {
        return t instanceof InterruptedException
                || t instanceof InterruptedIOException;
    }

    public static boolean isCauseInterruption(Throwable t) {
        Check.nonNull(t, "throwable");

        // Unlike isRootCauseInterruption, any link in the chain counts, not only the innermost
        // one.
        while (t != null) {
            if (isInterruption(t)) {
                return true;
            }

            t = t.getCause();
        }

        return false;
    }

    public static boolean isRootCauseInterruption(Throwable t) {
        Throwable rootCause = getRootCause(t);
        return isInterruption(rootCause);
    }

    public static Throwable getRootCause(Throwable t) {
        Check.nonNull(t, "throwable");

        Throwable result = t;
        while (t != null) {
            result = t;
            t = t.getCause();
        }

        return result;
    }

    public static void throwIt(Throwable t) {
        throwItMagically(t);
        // Not reached, because throwItMagically always throws; it lets callers write "throw" so
        // the compiler sees the call end.
        throw new CallDoesNotReturnError();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwItMagically(Throwable t)
            throws T {
        // The cast to T is erased at run time, so the checked throwable is thrown as it is while
        // the compiler needs no throws clause.
        throw (T) t;
    }

    private Exceptions() {
        // Instantiation is forbidden.
    }
}
