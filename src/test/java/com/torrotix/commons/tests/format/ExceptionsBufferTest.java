/*
 * Checks assorted helpers: copying bytes out of ByteBuffers, a static key-value holder, walking
 * exception cause chains, rethrowing checked exceptions undeclared, logging through
 * ExceptionSupport, and stack-trace printing by the two wrapper exception classes. Log events are
 * caught by a list-backed log4j appender that replaces the logger's appenders. System.err is
 * swapped only around one call and restored in a finally block.
 */
package com.torrotix.commons.tests.format;

import static org.testng.Assert.*;

import com.fenmemex.ra.commons.SDAObjectsHolder;
import com.fenmemex.ra.commons.util.io.BufferUtils;
import com.torrotix.commons.util.ExceptionSupport;
import com.torrotix.commons.util.Exceptions;
import com.torrotix.commons.util.WraperException;
import com.torrotix.commons.util.WrapperException;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ExceptionsBufferTest {

    @Test
    public void bufferBytesFromHeapAndDirect() {
        byte[] a = { 1, 2, 3 };
        // A heap buffer wrapping a whole array yields that very array, not a copy.
        assertSame(BufferUtils.getBytes(ByteBuffer.wrap(a)), a);
        ByteBuffer h = ByteBuffer.allocate(8);
        h.put(a).flip();
        // When the buffer covers only part of its array (3 of 8 bytes here), the remaining bytes
        // are copied out. A read-only view has no accessible array but must still yield equal
        // contents.
        assertEquals(BufferUtils.getBytes(h), a);
        assertEquals(BufferUtils.getBytes(ByteBuffer.wrap(a).asReadOnlyBuffer()), a);
        ByteBuffer d = ByteBuffer.allocateDirect(4);
        d.put(new byte[] { 1, 2, 3, 4 }).flip();
        // Reading one byte first shows that a direct buffer is read from its position. getBytes
        // then consumes everything that remains.
        d.get();
        assertEquals(BufferUtils.getBytes(d), new byte[] { 2, 3, 4 });
        assertFalse(d.hasRemaining());
    }

    @Test
    public void sdaObjectsHolderPutGet() {
        // The key is qualified by the test class name so it does not meet entries other code keeps
        // in the static holder.
        String key = getClass().getName() + ".key";
        assertNull(SDAObjectsHolder.get(key, String.class));
        SDAObjectsHolder.put(key, "v");
        assertEquals(SDAObjectsHolder.get(key, String.class), "v");
        // A second put under the same key replaces the value, even when the type differs.
        SDAObjectsHolder.put(key, 7);
        assertEquals(SDAObjectsHolder.get(key, Integer.class), Integer.valueOf(7));
    }

    @DataProvider
    public Object[][] chains() {
        Throwable root = new InterruptedIOException("root");
        Throwable mid = new InterruptedException("mid");
        mid.initCause(new IOException("leaf"));
        // Each row holds an exception, the expected root message, whether any link is an
        // interruption, and whether the root itself is one. In the second row the
        // InterruptedException sits mid-chain above an IOException root. An exception without a
        // cause is its own root. InterruptedIOException counts as an interruption.
        return new Object[][] {
            { new RuntimeException(new IOException(root)), "root", true, true },
            { new RuntimeException(mid), "leaf", true, false },
            { new InterruptedException("self"), "self", true, true },
            { new RuntimeException(new IOException("leaf")), "leaf", false, false } };
    }

    @Test(dataProvider = "chains")
    public void exceptionsFollowTheChain(Throwable t, String root, boolean any, boolean atRoot) {
        ExceptionSupport s = new ExceptionSupport();
        assertEquals(Exceptions.getRootCause(t).getMessage(), root);
        assertEquals(s.getRootCause(t).getMessage(), root);
        assertEquals(Exceptions.isCauseInterruption(t), any);
        assertEquals(Exceptions.isRootCauseInterruption(t), atRoot);
        assertEquals(s.isRootCauseInterruption(t), atRoot);
    }

    @Test
    public void exceptionsRefuseNull() {
        assertThrows(IllegalArgumentException.class, () -> Exceptions.getRootCause(null));
        assertThrows(IllegalArgumentException.class, () -> Exceptions.isCauseInterruption(null));
        assertThrows(IllegalArgumentException.class, () -> new ExceptionSupport().getRootCause(null));
    }

    /**
     * This method declares no checked exception, so the test shows that throwIt lets an
     * IOException escape through it.
     */
    private static void rethrowUndeclared(Throwable t) {
        Exceptions.throwIt(t);
    }

    @Test
    public void throwItRethrowsCheckedUndeclared() {
        IOException io = new IOException("checked");
        try {
            rethrowUndeclared(io);
            fail("no throw");
        }
        catch (Exception e) {
            // The same instance must arrive, not a wrapper.
            assertSame(e, io);
        }
    }

    private static List<LoggingEvent> capture(Logger logger, Level level) {
        final List<LoggingEvent> events = new ArrayList<>();
        // Dropping earlier appenders resets capture. Turning off additivity keeps events from also
        // reaching parent appenders. Each call returns a fresh, empty list.
        logger.removeAllAppenders();
        logger.setAdditivity(false);
        logger.setLevel(level);
        logger.addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent e) {
                events.add(e);
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        });
        return events;
    }

    @Test
    public void logErrorAndFatalMessages() {
        ExceptionSupport s = new ExceptionSupport();
        Logger logger = Logger.getLogger(getClass().getName() + ".log");
        List<LoggingEvent> ev = capture(logger, Level.INFO);
        // At INFO, logError appends ": " and the exception message and attaches no throwable.
        // logFatal with a message-less exception logs the plain text. Each call yields one event.
        s.logError(logger, "Copy failed", new IOException("disk full"));
        s.logFatal(logger, "Stop", new IOException());
        assertEquals(ev.size(), 2);
        assertEquals(ev.get(0).getLevel(), Level.ERROR);
        assertEquals(ev.get(0).getMessage(), "Copy failed: disk full");
        assertNull(ev.get(0).getThrowableInformation());
        assertEquals(ev.get(1).getLevel(), Level.FATAL);
        assertEquals(ev.get(1).getMessage(), "Stop");
        // At DEBUG, one logFatal yields two events: the FATAL line, then a DEBUG event suffixed "
        // (stacktrace)" that carries the exception itself.
        ev = capture(logger, Level.DEBUG);
        IOException t = new IOException("x");
        s.logFatal(logger, "Stop", t);
        assertEquals(ev.size(), 2);
        assertEquals(ev.get(1).getLevel(), Level.DEBUG);
        assertEquals(ev.get(1).getMessage(), "Stop (stacktrace)");
        assertSame(ev.get(1).getThrowableInformation().getThrowable(), t);
        logger.removeAllAppenders();
    }

    @DataProvider
    public Object[][] wrappers() {
        Throwable n = new IllegalStateException("nested-msg");
        // Both classes get the same cases. With a nested throwable, the printed trace must start
        // with the nested one's and never show "outer-msg". Without one, the wrapper's own trace
        // is printed.
        return new Object[][] { { new WrapperException("outer-msg", n), n },
            { new WraperException("outer-msg", n), n }, { new WrapperException(n), n },
            { new WraperException(n), n }, { new WrapperException("outer-msg"), null },
            { new WraperException("outer-msg", null), null } };
    }

    @Test(dataProvider = "wrappers")
    public void wrapperPrintsNestedTrace(Exception w, Throwable nested) throws Exception {
        StringWriter sw = new StringWriter();
        w.printStackTrace(new PrintWriter(sw));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        w.printStackTrace(new PrintStream(bo, true, "UTF-8"));
        // The PrintWriter and PrintStream overloads must behave alike.
        for (String out : new String[] { sw.toString(), new String(bo.toByteArray(), StandardCharsets.UTF_8) }) {
            if (nested != null) {
                assertTrue(out.startsWith(nested.toString()), out);
                assertFalse(out.contains("outer-msg"), out);
            }
            else {
                assertTrue(out.startsWith(w.toString()), out);
            }
        }
        PrintStream err = System.err;
        ByteArrayOutputStream be = new ByteArrayOutputStream();
        try {
            // The no-argument printStackTrace writes to System.err, so it is captured by swapping
            // in a stream and always restoring the original.
            System.setErr(new PrintStream(be, true, "UTF-8"));
            w.printStackTrace();
        }
        finally {
            System.setErr(err);
        }
        String out = new String(be.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(out.startsWith((nested != null ? nested : w).toString()), out);
    }
}
