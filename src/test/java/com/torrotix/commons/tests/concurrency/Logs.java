/*
 * Log4j appender that records the events of one named logger so tests can inspect their levels and
 * throwables.
 */
package com.torrotix.commons.tests.concurrency;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** Collects the events logged to one logger; close() detaches it. */
final class Logs extends AppenderSkeleton implements AutoCloseable {
    /**
     * Copy-on-write because appends come from whatever thread logs, while the test thread reads
     * the list.
     */
    final List<LoggingEvent> events = new CopyOnWriteArrayList<LoggingEvent>();
    private final Logger logger;

    Logs(String name) {
        logger = Logger.getLogger(name);
        // Attaching in the constructor means a try-with-resources block captures exactly the
        // events logged inside it.
        logger.addAppender(this);
    }

    @Override
    protected void append(LoggingEvent e) {
        events.add(e);
    }

    @Override
    public void close() {
        logger.removeAppender(this);
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
