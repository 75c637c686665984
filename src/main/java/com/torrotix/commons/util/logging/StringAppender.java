/*
 * Captures log output into an in-memory string, but only for events logged on the thread that
 * constructed the appender. Each accepted event goes to an inner WriterAppender that formats it
 * with one static SimpleLayout shared by all instances and writes into a StringWriter, which
 * getLog reads back.
 */
package com.torrotix.commons.util.logging;

import java.io.StringWriter;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

public class StringAppender extends AppenderSkeleton {
    static private Layout myLayout = new SimpleLayout();
    
    private Thread thread;
    private WriterAppender appender;
    private StringWriter writer;
    
    public StringAppender() {
        thread = Thread.currentThread();
        writer = new StringWriter();
        appender = new WriterAppender(myLayout, writer);
    }
    
    public boolean requiresLayout() {
        return true;
    }
    
    protected void append(LoggingEvent event) {
        if (thread.equals(Thread.currentThread())) {
            appender.append(event);
        }
    }

    public void close() {
        appender.close();
    }
    
    public String getLog() {
        return writer.toString();
    }
}
