/*
 * Checks the log4j helpers: a rolling file appender with level bounds and a stack-trace-only mode,
 * a layout that drops throwables, a per-thread string appender, and an output stream that turns
 * written bytes into log lines. Each test gets its own logger named after the test method, with
 * additivity off and every level enabled, and the after-method hook detaches its appenders.
 */
package com.torrotix.commons.tests.files;

import static org.testng.Assert.*;

import com.torrotix.commons.util.logging.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.*;
import org.testng.annotations.*;

public class LoggingTest {
    private Logger log;

    @BeforeMethod
    public void logger(java.lang.reflect.Method m) {
        // The name is unique per test and additivity is off, so events reach only the appenders
        // added here and not those on parent loggers.
        log = Logger.getLogger("files.test." + m.getName());
        log.setAdditivity(false);
        log.setLevel(Level.ALL);
    }

    @AfterMethod(alwaysRun = true)
    public void detach() {
        log.removeAllAppenders();
    }

    @Test
    public void levelRangeAndStackTraceFilter() throws IOException {
        File f = File.createTempFile("range", ".log");
        try {
            LevelRangeRollingFileAppender a = new LevelRangeRollingFileAppender();
            a.setFile(f.getPath());
            a.setAppend(false);
            a.setLayout(new PatternLayout("%p %m%n"));
            a.setLevelMin(Level.INFO);
            a.setLevelMax(Level.WARN);
            // `activateOptions` opens the file; events logged before this call would have nowhere
            // to go.
            a.activateOptions();
            log.addAppender(a);
            // With bounds INFO to WARN, only "i" and "w" of these five events are written.
            log.debug("d");
            log.info("i");
            log.warn("w");
            log.error("e");
            log.fatal("f");
            // Clearing both bounds lets every level through, so the DEBUG event after this line is
            // written.
            a.setLevelMin(null);
            a.setLevelMax(null);
            log.debug("open");
            // From here on, only events that carry a throwable are written: "no trace" is dropped
            // and "traced" is written with its stack trace.
            a.setPrintOnlyStackTraces(true);
            log.error("no trace");
            log.info("traced", new IllegalStateException("boom"));
            a.close();
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.startsWith("INFO i\nWARN w\nDEBUG open\nINFO traced\njava.lang.IllegalStateException: boom\n"), text);
            assertFalse(text.contains("no trace"), text);
        } finally {
            f.delete();
        }
    }

    @Test
    public void stackRemovingLayoutWritesNoTrace() {
        StringWriter plain = new StringWriter(), removed = new StringWriter();
        log.addAppender(new WriterAppender(new PatternLayout("%m%n"), plain));
        StackRemovingPatternLayout layout = new StackRemovingPatternLayout();
        layout.setConversionPattern("%p %m%n");
        log.addAppender(new WriterAppender(layout, removed));
        log.error("failed", new IllegalStateException("boom"));
        assertTrue(plain.toString().contains("boom"), "a plain layout writes the trace");
        // The same event gives only the level and message through this layout, with no throwable
        // lines.
        assertEquals(removed.toString(), "ERROR failed\n");
    }

    @Test(timeOut = 10000)
    public void stringAppenderOwnThreadOnly() throws Exception {
        StringAppender a = new StringAppender();
        log.addAppender(a);
        log.info("mine");
        // The other thread's event must not appear, because the appender records only events from
        // the thread that created it.
        Thread t = new Thread(() -> log.info("theirs"));
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
        log.warn("again");
        assertEquals(a.getLog(), "INFO - mine\nWARN - again\n");
    }

    @Test
    public void log4jOutputStream() throws IOException {
        StringAppender a = new StringAppender();
        log.addAppender(a);
        Log4jOutputStream out = new Log4jOutputStream(log, Level.WARN, 3);
        // Worked trace with a limit of 3: "ab\r\n" gives "ab" with the carriage return dropped,
        // "cd\n" gives "cd", the empty line gives nothing, and "xyzxyzx" gives "xyz" twice while
        // "x" waits for more bytes.
        out.write("ab\r\ncd\n\nxyzxyzx".getBytes(StandardCharsets.US_ASCII));
        assertEquals(a.getLog(), "WARN - ab\nWARN - cd\nWARN - xyz\nWARN - xyz\n");
        out.close();
        // Closing flushes the held "x" as a final line.
        assertTrue(a.getLog().endsWith("xyz\nWARN - x\n"), a.getLog());
        try {
            // Writing after close raises an IOException.
            out.write('z');
            fail();
        } catch (IOException expected) {
        }
        // A limit of 0 means lines are never split by length.
        Log4jOutputStream unlimited = new Log4jOutputStream(log, Level.ERROR, 0);
        unlimited.write("a long line with no limit\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(a.getLog().endsWith("ERROR - a long line with no limit\n"), a.getLog());
        unlimited.close();
    }

    @Test
    public void log4jOutputStreamKeepsBytesAbove0x7F() throws IOException {
        StringAppender a = new StringAppender();
        log.addAppender(a);
        // In ISO-8859-1 each of these characters is one byte above 0x7F, and the stream must map
        // each byte back to the same character.
        PrintStream out = new PrintStream(new Log4jOutputStream(log, Level.INFO, 0), true, "ISO-8859-1");
        out.println("Z\u00fcrich 5\u00b0C");
        assertEquals(a.getLog(), "INFO - Z\u00fcrich 5\u00b0C\n");
    }
}
