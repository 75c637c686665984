package com.torrotix.commons.util.concurrent;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

    /**
     * This class is an implementation of {@link java.util.concurrent.ThreadFactory} that creates threads with specific
     * names.
     */
    public class NamedThreadFactory
        implements ThreadFactory {

        /**
         * Controls the daemon flag of the created threads only; the group is always a daemon
         * group.
         */
        public enum ThreadMode {
            DAEMON, NON_DAEMON
        }

        /** Daemon flag. */
        private final boolean daemon;

        private static final class NamedThreadGroup
            extends ThreadGroup {

            private final Logger log;

            /**
             * Each group logs under the factory class name plus the group name in brackets.
             */
            NamedThreadGroup(final String name) {
                super(name);
                this.log = Logger.getLogger(NamedThreadFactory.class.getName() + "[" + name + "]");
            }

            
            /**
             * Uncaught failures in the created threads are logged as fatal instead of going to
             * stderr.
             */
            @Override
            public void uncaughtException(final Thread t, final Throwable e) {
                this.log.fatal(t + " terminated due to uncaught exception: " + e, e);
            }
        }

        /** The thread group that threads are created within. */
        private final ThreadGroup group;

        /** The ThreadGroup that threads' finalize() methods will run in. */
        private final ThreadGroup finalizerGroup;

        /** The number of threads created. Used as a thread identifier and incremented after each thread creation. */
        private final AtomicInteger counter;

        /**
         * Copy-on-write, so listeners can be added or removed while newThread iterates with no
         * lock.
         */
        private final CopyOnWriteArrayList<ThreadFactoryListener> listeners;

        /** Name */
        private final String name;

        /**
         * Constructor.
         *
         * @param name the name prefix for the threads
         * @param threadMode whether the created threads are daemon threads
         */
        public NamedThreadFactory(final String name,
                                  final ThreadMode threadMode) {
            this.counter = new AtomicInteger();
            this.listeners = new CopyOnWriteArrayList<ThreadFactoryListener>();
            this.name = name;
            this.daemon = (threadMode == ThreadMode.DAEMON);
            this.group = new NamedThreadGroup(name);
            // A daemon group is destroyed by the JVM once its last thread ends.
            this.group.setDaemon(true);
            // Child group of the main group, destroyed again in finalize().
            this.finalizerGroup = new ThreadGroup(this.group, name + "-FinalizerGroup");
        }


        
        public Thread newThread(final Runnable runnable) {
            // Names run name-0, name-1, and so on, in creation order.
            Thread thread = new NamedThread(this.group, runnable, nextThreadName());
            thread.setDaemon(this.daemon);
            
            for (ThreadFactoryListener listener : this.listeners) {
                // Listeners are called before the thread is started, on the calling thread.
                listener.threadCreated(thread);
            }

            return thread;
        }

        /**
         * Retrieve the name prefix used for the threads.
         *
         * @return the name of this factory
         */
        public String getName() {
            return this.name;
        }

        /**
         * Retrieve the ThreadGroup used by this factory.
         * @return the ThreadGroup utilized within this factory
         */
        public ThreadGroup getGroup() {
            return this.group;
        }

        protected int nextId() {
            // Returns the value before the increment, so ids start at 0 and are not repeated under
            // concurrency.
            return this.counter.getAndIncrement();
        }

        protected String nextThreadName() {
            return getName() + "-" + nextId();
        }

        public void addThreadFactoryListener(ThreadFactoryListener listener) {
            this.listeners.add(listener);
        }

        
        public void removeThreadFactoryListener(ThreadFactoryListener listener) {
            this.listeners.remove(listener);
        }

        private static final class NamedThread extends Thread {
            NamedThread(final ThreadGroup group,
                               final Runnable target,
                               final String name) {
                super(group, target, name);
            }



            @Override
            public void run() {
                try {
                    // The finally also runs when the task throws, so a pooled NDC does not carry
                    // over.
                    super.run();
                } finally {
                    // Make sure the NDC is cleared
                    NDC.remove();
                }
            }
        }

        @Override
        protected void finalize()
        throws Throwable {
            try {
                // Throws IllegalThreadStateException if the group still has threads or is already
                // destroyed; that is ignored here.
                this.finalizerGroup.destroy();
            }
            catch (IllegalThreadStateException ignored) {}
        }
    }
