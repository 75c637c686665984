package com.torrotix.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * A named thread factory which will generate names for each thread created.
 * If the thread throws an uncaught exception, a fatal error will be logged
 * with the thread that failed and the reason.
 */
@Deprecated
public class NamedThreadFactory implements ThreadFactory {

  public enum ThreadMode {
    DAEMON,
    NON_DAEMON,
  }
  
  /**
   * Removes the log4j diagnostic context stack of the thread when its target ends, even if the
   * target throws.
   */
  private static final class NamedThread extends Thread {
  
    NamedThread(ThreadGroup group, Runnable target, String name) {
      super(group, target, name);
    }
    
    @Override
    public void run() {
      try {
        super.run();
      }
      finally {
        NDC.remove();
      }
    }
  
  }

  /**
   * Logs uncaught exceptions as fatal for threads that have no handler of their own.
   */
  private static final class NamedThreadGroup extends ThreadGroup {
  
    private final Logger log;
  
    NamedThreadGroup(String name) {
      super(name);
  
      // The logger name includes the factory name, e.g.
      // "com.torrotix.concurrent.NamedThreadFactory[worker]".
      log = Logger.getLogger(NamedThreadFactory.class.getName() + "[" + name + "]");
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
      log.fatal(t + " terminated due to uncaught exception: " + e, e);
    }
  
  }

  /**
   * Starts at 0, so the first thread of factory "worker" is named "worker-0".
   */
  private final AtomicInteger counter = new AtomicInteger();

  private final String name;
  
  private final ThreadGroup group;

  private final boolean daemon;

  /**
   * Default constructor which specifies the name of this factory.  The name of
   * this factory will be prefixed to each thread created with an incrementing
   * unique integer id.
   * 
   * @param name The name of this factory.
   * @param threadMode DAEMON if the threads created should be daemon, NON_DAEMON otherwise.
   */
  public NamedThreadFactory(String name, ThreadMode threadMode) {
    super();

    this.name = name;
    // Any mode other than DAEMON, including null, yields non-daemon threads.
    this.daemon = (threadMode == ThreadMode.DAEMON);
    // One group per factory, created eagerly and shared by all of its threads.
    this.group = new NamedThreadGroup(name);
  }

  /**
   * Constructor which specifies the name of this factory.  The name of
   * this factory will be prefixed to each thread created with an incrementing
   * unique integer id.
   * 
   * @param name the name to associate with the thread factory threads.
   * @param daemon true if the threads created should be daemon, false otherwise.
   *
   * @deprecated Use <code>NamedThreadFactory(String name, ThreadMode threadMode)</code> instead.
   */
  @Deprecated
  public NamedThreadFactory(String name, boolean daemon) {
    // Maps true to DAEMON and false to NON_DAEMON.
    this(name, daemon ? ThreadMode.DAEMON : ThreadMode.NON_DAEMON);
  }

  /**
   * Default constructor which specifies the name of this factory.  The name of
   * this factory will be prefixed to each thread created with an incrementing
   * unique integer id.  All threads created by this factory will be of daemon
   * mode.
   * 
   * @param name the name to associate with the thread factory threads.
   *
   * @deprecated Use <code>NamedThreadFactory(String name, ThreadMode threadMode)</code> instead.
   */
  @Deprecated
  public NamedThreadFactory(String name) {
    // Daemon by default.
    this(name, ThreadMode.DAEMON);
  }

  /*
   * Description copied from interface.
   * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
   */
  @Override
  public Thread newThread(Runnable runnable) {
    // Every thread joins this factory's group, so its uncaught exceptions reach the fatal log.
    Thread thread = new NamedThread(group, runnable, nextThreadName());
    // Must be set before the thread is started; the caller starts it.
    thread.setDaemon(daemon);

    return thread;
  }

  /**
   * Returns the name of this factory.
   * 
   * @return the name of this factory.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Returns the thread group this factory will use.
   * 
   * @return the internal thread group used by this factory.
   */
  public ThreadGroup getGroup() {
    return group;
  }

  /**
   * Returns the next id of this factory.
   * 
   * @return the next id of this factory.
   */
  protected int nextId() {
    // Wraps to negative values after Integer.MAX_VALUE threads.
    return counter.getAndIncrement();
  }

  /**
   * Returns the new thread name to assign to the next thread.
   * 
   * @return the new thread name to assign to the next thread.
   */
  protected String nextThreadName() {
    return getName() + "-" + nextId();
  }

}
