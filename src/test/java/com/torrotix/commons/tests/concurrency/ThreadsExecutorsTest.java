/*
 * Tests thread factories and executors: NamedThreadFactory from both packages,
 * ThreadGroupThreadFactory with listeners, NonPoolingExecutorService, and Java6ThreadPoolExecutor
 * with both rejection-handler interfaces. Factories are checked for thread names, the daemon flag,
 * the thread group, and a FATAL log of uncaught exceptions captured with Logs. The executor tests
 * block tasks on release latches, so shutdown, termination and rejection can be observed while
 * work is still running.
 */
package com.torrotix.commons.tests.concurrency;

import static com.torrotix.commons.tests.concurrency.LatchOnceLockTest.await;

import com.torrotix.commons.util.concurrent.Java6RejectedExecutionHandler;
import com.torrotix.commons.util.concurrent.Java6ThreadPoolExecutor;
import com.torrotix.commons.util.concurrent.NamedThreadFactory;
import com.torrotix.commons.util.concurrent.NonPoolingExecutorService;
import com.torrotix.commons.util.concurrent.PoolRejectedExecutionHandler;
import com.torrotix.commons.util.concurrent.ThreadFactoryListener;
import com.torrotix.commons.util.concurrent.ThreadGroupThreadFactory;
import com.torrotix.concurrent.NamedCallable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

@SuppressWarnings("deprecation")
public class ThreadsExecutorsTest {
    private static final Runnable NOTHING = () -> { };

    @DataProvider
    public Object[][] factories() {
        // Each row gives a factory, the name its threads and group should use, and the expected
        // daemon flag. The one-argument com.torrotix.concurrent constructor is expected to make
        // daemon threads.
        return new Object[][] {
            {new NamedThreadFactory("kd", NamedThreadFactory.ThreadMode.DAEMON), "kd", true},
            {new NamedThreadFactory("kn", NamedThreadFactory.ThreadMode.NON_DAEMON), "kn", false},
            {new com.torrotix.concurrent.NamedThreadFactory("od"), "od", true},
            {new com.torrotix.concurrent.NamedThreadFactory("on", false), "on", false},
        };
    }

    @Test(dataProvider = "factories", timeOut = 10000)
    public void namedFactoriesNameThreadsAndLogUncaughtFailuresAsFatal(ThreadFactory factory, String name,
                                                                      boolean daemon) throws Exception {
        Thread first = factory.newThread(NOTHING);
        Thread second = factory.newThread(NOTHING);
        // Names are the factory name plus a counter from zero, for example kd-0 then kd-1.
        Assert.assertEquals(Arrays.asList(first.getName(), second.getName()), Arrays.asList(name + "-0", name + "-1"));
        Assert.assertEquals(first.isDaemon(), daemon);
        // Each factory puts its threads in a thread group named after the factory.
        Assert.assertEquals(second.getThreadGroup().getName(), name);
        IllegalStateException boom = new IllegalStateException("boom");
        // The factory must log through a logger named after its class with the thread name in
        // brackets, reporting one FATAL event that carries the same exception.
        try (Logs logs = new Logs(factory.getClass().getName() + "[" + name + "]")) {
            Thread failing = factory.newThread(() -> {
                throw boom;
            });
            failing.start();
            // join also waits for the logging, since the uncaught-exception handler runs on the
            // failing thread before it ends.
            failing.join(5000);
            Assert.assertEquals(logs.events.size(), 1);
            Assert.assertEquals(logs.events.get(0).getLevel(), Level.FATAL);
            Assert.assertSame(logs.events.get(0).getThrowableInformation().getThrowable(), boom);
        }
    }

    @Test
    public void factoriesTellListenersAndUseTheirGroup() {
        NamedThreadFactory named = new NamedThreadFactory("kl", NamedThreadFactory.ThreadMode.DAEMON);
        ThreadGroup group = new ThreadGroup("kgroup");
        ThreadGroupThreadFactory grouped = new ThreadGroupThreadFactory(group);
        List<Thread> seen = new ArrayList<Thread>();
        // One listener added to both factories collects every thread they create, in creation
        // order.
        ThreadFactoryListener listener = seen::add;
        named.addThreadFactoryListener(listener);
        grouped.addThreadFactoryListener(listener);
        Thread a = named.newThread(NOTHING);
        Thread b = grouped.newThread(NOTHING);
        Assert.assertEquals(seen, Arrays.asList(a, b));
        Assert.assertSame(a.getThreadGroup(), named.getGroup());
        Assert.assertSame(b.getThreadGroup(), group);
        named.removeThreadFactoryListener(listener);
        grouped.removeThreadFactoryListener(listener);
        named.newThread(NOTHING);
        grouped.newThread(NOTHING);
        // After removal, new threads are no longer reported.
        Assert.assertEquals(seen.size(), 2);
    }

    @Test(timeOut = 10000)
    public void nonPoolingRunsEachTaskOnANewThreadAndFinishesThemAfterShutdown() throws Exception {
        NonPoolingExecutorService executor =
                new NonPoolingExecutorService(new NamedThreadFactory("np", NamedThreadFactory.ThreadMode.DAEMON));
        List<Callable<String>> tasks = new ArrayList<Callable<String>>();
        for (int i = 0; i < 3; i++) {
            // NamedCallable supplies getName, so each result pairs the task name with the running
            // thread's name.
            tasks.add(new NamedCallable<String>("task" + i) {
                public String call() {
                    return getName() + "@" + Thread.currentThread().getName();
                }
            });
        }
        Set<String> results = new HashSet<String>();
        for (Future<String> f : executor.invokeAll(tasks)) {
            results.add(f.get());
        }
        // A set because the tasks run concurrently; the test still expects task i on thread np-i,
        // so threads are made in the order the tasks are given.
        Assert.assertEquals(results, new HashSet<String>(Arrays.asList("task0@np-0", "task1@np-1", "task2@np-2")));
        CountDownLatch release = new CountDownLatch(1);
        // Twenty-one counts: one blocked task plus twenty quick ones, all submitted before
        // shutdown.
        CountDownLatch done = new CountDownLatch(21);
        executor.execute(() -> {
            await(release);
            done.countDown();
        });
        for (int i = 0; i < 20; i++) {
            executor.execute(done::countDown);
        }
        executor.shutdown();
        Assert.assertTrue(executor.isShutdown());
        // After shutdown the blocked task keeps termination from happening, so a short wait fails.
        Assert.assertFalse(executor.awaitTermination(50, TimeUnit.MILLISECONDS));
        Assert.assertFalse(executor.isTerminated());
        try {
            // New tasks are refused after shutdown.
            executor.execute(NOTHING);
            Assert.fail();
        } catch (RejectedExecutionException expected) {
        }
        release.countDown();
        Assert.assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        Assert.assertTrue(executor.isTerminated());
        // Every task accepted before shutdown still ran to completion.
        Assert.assertEquals(done.getCount(), 0);
    }

    @Test(timeOut = 10000)
    public void nonPoolingShutdownNowInterruptsRunningTasks() throws Exception {
        NonPoolingExecutorService executor = new NonPoolingExecutorService();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        executor.execute(() -> {
            started.countDown();
            try {
                new CountDownLatch(1).await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
        });
        await(started);
        // shutdownNow returns no tasks here and interrupts the running one, which sees
        // InterruptedException from its await.
        Assert.assertTrue(executor.shutdownNow().isEmpty());
        await(interrupted);
        Assert.assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test(timeOut = 10000)
    public void rejectedTaskReachesEitherHandlerKindWithTheExecutor() throws Exception {
        List<Object> got = new ArrayList<Object>();
        // One thread and a queue of one: the first task holds the thread, the second fills the
        // queue, and a third is rejected. The cast on each lambda selects which handler interface
        // it implements, so the two executors get different handler kinds.
        Java6ThreadPoolExecutor java6 = new Java6ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(1), new NamedThreadFactory("j6", NamedThreadFactory.ThreadMode.DAEMON),
                (Java6RejectedExecutionHandler) (r, e) -> got.addAll(Arrays.asList(r, e)));
        Java6ThreadPoolExecutor pool = new Java6ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(1), new NamedThreadFactory("pe", NamedThreadFactory.ThreadMode.DAEMON),
                (PoolRejectedExecutionHandler) (r, e) -> got.addAll(Arrays.asList(r, e)));
        for (Java6ThreadPoolExecutor executor : Arrays.asList(java6, pool)) {
            got.clear();
            CountDownLatch release = new CountDownLatch(1);
            CountDownLatch ran = new CountDownLatch(2);
            executor.execute(() -> {
                await(release);
                ran.countDown();
            });
            executor.execute(ran::countDown);
            Runnable rejected = () -> Assert.fail("rejected task ran");
            executor.execute(rejected);
            // Both handler kinds are called inside execute, before it returns, with the rejected
            // task and the executor itself.
            Assert.assertEquals(got, Arrays.asList(rejected, executor));
            release.countDown();
            // Releasing the first task lets the queued one run too; the rejected task must never
            // run.
            await(ran);
            executor.shutdown();
            Assert.assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        }
    }
}
