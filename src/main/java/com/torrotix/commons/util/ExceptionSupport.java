/*
 * Instance helpers that find the innermost cause of a throwable, tell whether that cause is a
 * thread interruption, and log an error as a one-line message plus, only when debug logging is on,
 * a separate debug entry with the full stack trace.
 */
package com.torrotix.commons.util;

import java.io.InterruptedIOException;

import org.apache.log4j.Logger;

public class ExceptionSupport {

    public boolean isRootCauseInterruption(Throwable t) {
        Throwable rootCause = getRootCause(t);
        return rootCause instanceof InterruptedException
                || rootCause instanceof InterruptedIOException;
    }
    
    public Throwable getRootCause(Throwable t) {
        Check.nonNull(t, "throwable");
        Throwable result = t;
        // Walks the cause chain until getCause returns null; the last non-null link is the root,
        // so a throwable without a cause is returned itself.
        while (t != null) {
            result = t;
            t = t.getCause();
        }
        
        return result;
    }
    
    public void logError(Logger logger, String message, Throwable t) {
        logger.error(newLogMessage(message, t));
        logStacktrace(logger, message, t);
    }
    
    public void logFatal(Logger logger, String message, Throwable t) {
        logger.fatal(newLogMessage(message, t));
        logStacktrace(logger, message, t);
    }
    
    protected String newLogMessage(String message, Throwable t) {
        String throwableMessage = t.getMessage();
        // A null throwable message adds nothing, so the line never ends in ": null".
        return message +
                (throwableMessage == null ? "" : ": " + throwableMessage);
    }
    
    protected void logStacktrace(Logger logger, String message, Throwable t) {
        if (logger.isDebugEnabled()) {
            logger.debug(message + " (stacktrace)", t);
        }
    }
}
