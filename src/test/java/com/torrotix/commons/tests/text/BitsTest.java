/*
 * Checks the flag helpers in Bits on int and long values and on AtomicInteger and AtomicLong,
 * where each update both stores and returns the new value. The expected results are worked by hand
 * from binary masks. A last test runs eight threads over shared atomics, so a lost update would
 * show up as a wrong bit.
 */
package com.torrotix.commons.tests.text;

import static org.testng.Assert.*;

import com.torrotix.commons.util.Bits;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import org.testng.annotations.Test;

public class BitsTest {

    @Test
    public void flagsOnInt() {
        // Builds v = 0b1011 for the checks below; since ints are passed by value, each helper
        // returns a new value and leaves v unchanged.
        int v = Bits.set(0, 0b0011);
        v = Bits.set(v, 0b1000, true);
        assertEquals(v, 0b1011);
        assertEquals(Bits.clear(v, 0b0110), 0b1001);
        assertEquals(Bits.set(v, 0b0011, false), 0b1000);
        assertEquals(Bits.invert(v, 0b0110), 0b1101);
        assertTrue(Bits.isSet(v, 0b1010));
        assertFalse(Bits.isSet(v, 0b0110));
        assertTrue(Bits.isAnySet(v, 0b0110));
        assertFalse(Bits.isAnySet(v, 0b0100));
        // An empty mask is reported as fully set yet not as any set.
        assertTrue(Bits.isSet(v, 0));
        assertFalse(Bits.isAnySet(v, 0));
    }

    @Test
    public void flagsOnLongUseHighBits() {
        // Bit 40 lies above the low 32 bits, so a helper that narrowed to int would lose it.
        long hi = 1L << 40;
        long v = Bits.set(1L, hi);
        assertEquals(v, hi | 1L);
        assertEquals(Bits.set(v, hi, false), 1L);
        assertEquals(Bits.set(0L, hi, true), hi);
        assertEquals(Bits.clear(v, hi), 1L);
        assertEquals(Bits.invert(v, hi | 2L), 3L);
        assertTrue(Bits.isSet(v, hi | 1L));
        assertFalse(Bits.isSet(v, hi | 2L));
        assertTrue(Bits.isAnySet(v, hi | 2L));
        assertFalse(Bits.isAnySet(v, 2L));
    }

    @Test
    public void flagsOnAtomics() {
        AtomicInteger ai = new AtomicInteger(0b1000);
        // Each atomic call returns the value after its update, so the expected values chain:
        // 0b1000, 0b1011, 0b0011, 0b0111, 0b0110, 0b0101.
        assertEquals(Bits.set(ai, 0b0011), 0b1011);
        assertEquals(Bits.set(ai, 0b1000, false), 0b0011);
        assertEquals(Bits.set(ai, 0b0100, true), 0b0111);
        assertEquals(Bits.clear(ai, 0b0001), 0b0110);
        assertEquals(Bits.invert(ai, 0b0011), 0b0101);
        assertEquals(ai.get(), 0b0101);
        assertTrue(Bits.isSet(ai, 0b0101));
        assertFalse(Bits.isSet(ai, 0b0110));
        assertTrue(Bits.isAnySet(ai, 0b0110));
        assertFalse(Bits.isAnySet(ai, 0b1010));
        long hi = 1L << 50;
        AtomicLong al = new AtomicLong(1L);
        assertEquals(Bits.set(al, hi), hi | 1L);
        assertEquals(Bits.clear(al, 1L), hi);
        assertEquals(Bits.invert(al, hi | 4L), 4L);
        assertEquals(al.get(), 4L);
        assertTrue(Bits.isSet(al, 4L));
        assertFalse(Bits.isSet(al, 5L));
        assertTrue(Bits.isAnySet(al, 5L));
        assertFalse(Bits.isAnySet(al, hi));
    }

    @Test(timeOut = 15000)
    public void atomicUpdatesLoseNothingUnderContention() throws Exception {
        final int n = 100000;
        final AtomicInteger[] ai = new AtomicInteger[n];
        final AtomicLong[] al = new AtomicLong[n];
        for (int k = 0; k < n; k++) {
            ai[k] = new AtomicInteger(0xFF00);
            al[k] = new AtomicLong(0xFF00L);
        }
        final CountDownLatch start = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(8);
        for (int t = 0; t < 8; t++) {
            // Each thread owns one bit of the low byte and the same bit shifted into the higher
            // bytes, so every bit is changed by one thread only while all threads write the same
            // atomics.
            final int bit = 1 << t;
            new Thread(() -> {
                try {
                    start.await();
                    for (int k = 0; k < n; k++) {
                        Bits.set(ai[k], bit, true);
                        Bits.set(ai[k], bit << 8, false);
                        // Each masked bit is inverted exactly once, so a lost or doubled invert
                        // leaves a wrong bit.
                        Bits.invert(ai[k], bit << 16);
                        Bits.set(al[k], (long) bit);
                        Bits.clear(al[k], (long) bit << 8);
                        Bits.invert(al[k], (long) bit << 40);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    done.countDown();
                }
            }).start();
        }
        start.countDown();
        assertTrue(done.await(14, TimeUnit.SECONDS));
        for (int k = 0; k < n; k++) {
            // All eight threads together set the low byte, clear bits 8 to 15 and flip bits 16 to
            // 23 from 0 to 1, giving 0xFF00FF; the long flips bits 40 to 47 instead, giving
            // 0xFF00000000FF.
            assertEquals(ai[k].get(), 0xFF00FF, "at " + k);
            assertEquals(al[k].get(), 0xFF00000000FFL, "at " + k);
        }
    }
}
