package com.torrotix.commons.tests.collections;

import static java.util.Arrays.asList;
import static org.testng.Assert.*;

import com.torrotix.commons.util.atomicstate.AtomicState;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.testng.annotations.Test;

public class AtomicStateTest {
    @Test
    public void updateCommitsThenRunsItsActions() {
        List<String> log = new ArrayList<>();
        AtomicState<String> s = new AtomicState<>("a");
        s.update(old -> {
            AtomicState.addPostUpdateAction(() -> log.add("1:" + s.get()));
            AtomicState.addPostUpdateAction(() -> log.add("2:" + AtomicState.isUpdating()));
            return old + "b";
        });
        assertEquals(s.get(), "ab");
        // Actions run in the order added, after the new value is committed and the update has
        // ended.
        assertEquals(log, asList("1:ab", "2:false"));
    }

    @Test(timeOut = 20000)
    public void updateRetriesOnContentionAndKeepsOnlyTheLastAttemptsActions() throws Exception {
        List<String> log = new ArrayList<>();
        AtomicState<String> s = new AtomicState<>("x");
        AtomicInteger tries = new AtomicInteger();
        s.update(old -> {
            int n = tries.incrementAndGet();
            AtomicState.addPostUpdateAction(() -> log.add("A" + n));
            if (n == 1) {
                // The nested update commits "xB" during the first attempt. The first attempt's
                // commit then fails, and the function runs again on "xB", giving "xBA".
                Thread t = new Thread(() -> s.update(o -> o + "B"));
                t.start();
                // The nested update must finish while the outer one is still running, so updates
                // must not block each other.
                t.join(5000);
                assertFalse(t.isAlive());
            }
            return old + "A";
        });
        assertEquals(s.get(), "xBA");
        assertEquals(tries.get(), 2);
        // Actions added by the failed first attempt are dropped; only the committing attempt's
        // "A2" runs.
        assertEquals(log, asList("A2"));
    }

    @Test
    public void failedUpdateCommitsNothingAndRunsNoAction() {
        List<String> log = new ArrayList<>();
        AtomicState<String> s = new AtomicState<>("a");
        Exception boom = new Exception("boom");
        Exception e = expectThrows(Exception.class, () -> s.update(old -> {
            AtomicState.addPostUpdateAction(() -> log.add("ran"));
            throw boom;
        }));
        assertSame(e, boom);
        // Reading the state from inside its own update function throws IllegalStateException, and
        // this too commits nothing.
        assertThrows(IllegalStateException.class, () -> s.update(old -> old + s.get()));
        assertEquals(s.get(), "a");
        assertFalse(AtomicState.isUpdating());
        assertTrue(log.isEmpty());
        // A later successful update must not run the action left behind by the failed one.
        s.update(old -> old + "b");
        assertTrue(log.isEmpty());
    }

    @Test
    public void addPostUpdateActionOutsideAnUpdateIsRefused() {
        List<String> log = new ArrayList<>();
        // Both calls need an update in progress.
        assertThrows(IllegalStateException.class, () -> AtomicState.addPostUpdateAction(() -> log.add("ran")));
        assertThrows(IllegalStateException.class, AtomicState::removePostUpdateActions);
        assertTrue(log.isEmpty());
    }
}
