/*
 * Exercises the Deferred API from Deferreds by registering then, fail and always callbacks that
 * append strings to a shared log. Each test asserts which entries appear, and in what order, after
 * resolve, reject or cancel. The executor variants hand callbacks to a list-backed executor, so
 * the test decides when they run by draining the queue. The log and the queue are cleared before
 * every test method, so entries never carry over between tests.
 */
package com.torrotix.commons.tests.concurrency;

import com.torrotix.commons.util.concurrent.deferred.Deferred;
import com.torrotix.commons.util.concurrent.deferred.Deferreds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class DeferredTest {
    /**
     * The assertions compare this list's exact order, so one entry per callback is what each test
     * counts on.
     */
    private final List<String> log = new ArrayList<String>();
    private final List<Runnable> queued = new ArrayList<Runnable>();
    /**
     * Only stores tasks; nothing runs until runQueued drains them, which lets a test show that
     * callbacks went to the executor instead of running inline.
     */
    private final Executor later = queued::add;

    @BeforeMethod
    public void clear() {
        log.clear();
        queued.clear();
    }

    /**
     * Adds one log entry per outcome: "then v" on resolve, "fail message" on reject, and "always"
     * after either of them.
     */
    private Deferred<String> register(Deferred<String> d) {
        return d.then(v -> log.add("then " + v)).fail(c -> log.add("fail " + c.getMessage()))
                .always(() -> log.add("always"));
    }

    /**
     * Runs stored tasks in submission order, then empties the queue so the next drain sees only
     * newly queued work.
     */
    private void runQueued() {
        for (Runnable r : queued) {
            r.run();
        }
        queued.clear();
    }

    @Test
    public void actionsRunInOrderOnResolveAndOnlyOnce() {
        Deferred<String> d = register(Deferreds.<String>unresolved());
        // Nothing runs at registration while the deferred is still unresolved.
        Assert.assertTrue(log.isEmpty());
        Assert.assertTrue(d.resolve("x"));
        // Only the first settling call returns true; a later resolve, reject or cancel returns
        // false and leaves the outcome and the log unchanged.
        Assert.assertFalse(d.resolve("y"));
        Assert.assertFalse(d.reject(new Exception("late")));
        Assert.assertFalse(d.cancel(true));
        Assert.assertTrue(d.isDone() && d.isResolved() && !d.isRejected());
        Assert.assertEquals(log, Arrays.asList("then x", "always"));
    }

    @Test
    public void rejectRunsFailAndAlwaysOnly() {
        Deferred<String> d = register(Deferreds.<String>unresolved());
        Assert.assertTrue(d.reject(new Exception("boom")));
        Assert.assertTrue(d.isRejected());
        Assert.assertEquals(log, Arrays.asList("fail boom", "always"));
    }

    @Test
    public void settledDeferredRunsMatchingActionsAtOnce() {
        // Registering on an already settled deferred runs the matching callbacks at once, so the
        // log fills synchronously in registration order.
        register(Deferreds.resolved("r"));
        register(Deferreds.<String>rejected(new Exception("e")));
        Assert.assertEquals(log, Arrays.asList("then r", "always", "fail e", "always"));
    }

    @Test
    public void cancelDropsPendingAndLaterActions() {
        Deferred<String> d = register(Deferreds.<String>unresolved());
        // cancel(false) settles the deferred and makes resolve refuse. Callbacks registered before
        // the cancel never run, nor do those added after, so the log stays empty.
        Assert.assertTrue(d.cancel(false));
        Assert.assertFalse(d.resolve("x"));
        register(d);
        Assert.assertTrue(d.isCancelled() && d.isDone());
        Assert.assertTrue(log.isEmpty());
    }

    private Deferred<String> registerOnExecutor(Deferred<String> d) {
        return d.then(later, v -> log.add("then " + v)).fail(later, c -> log.add("fail " + c.getMessage()))
                .always(later, () -> log.add("always"));
    }

    @Test
    public void executorActionsRunOnTheExecutorForTheirOutcomeOnly() {
        Deferred<String> resolved = registerOnExecutor(Deferreds.<String>unresolved());
        Deferred<String> rejected = registerOnExecutor(Deferreds.<String>unresolved());
        resolved.resolve("x");
        // Resolving only queues work on the executor; the log fills when the test drains the
        // queue.
        Assert.assertTrue(log.isEmpty());
        runQueued();
        Assert.assertEquals(log, Arrays.asList("then x", "always"));
        log.clear();
        rejected.reject(new Exception("boom"));
        runQueued();
        Assert.assertEquals(log, Arrays.asList("fail boom", "always"));
        log.clear();
        // Registering on settled deferreds also goes through the executor instead of running
        // inline, and only the callbacks matching each outcome are queued.
        registerOnExecutor(resolved);
        registerOnExecutor(rejected);
        Assert.assertTrue(log.isEmpty());
        runQueued();
        Assert.assertEquals(log, Arrays.asList("then x", "always", "fail boom", "always"));
    }

    @Test
    public void failingActionStopsTheRestAndPropagates() {
        // A then callback that throws stops the remaining callbacks. The exception escapes from
        // resolve, the deferred still counts as resolved, and always never logs.
        Deferred<String> d = Deferreds.<String>unresolved().then(v -> {
            throw new IllegalStateException(v);
        }).always(() -> log.add("always"));
        try {
            d.resolve("bad");
            Assert.fail();
        } catch (IllegalStateException expected) {
            Assert.assertEquals(expected.getMessage(), "bad");
        }
        Assert.assertTrue(d.isResolved());
        Assert.assertTrue(log.isEmpty());
    }
}
