package com.torrotix.concurrent;

import com.torrotix.commons.util.ExceptionSupport;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * A background service thread class.  This implementation provides a hook for the
 * caller to be notified when its shut-down has completed.  It also includes some
 * utility methods such as a custom sleep method that will only sleep the current
 * thread if the reference is the running thread.
 */
@Deprecated
public abstract class ServiceThread extends Thread {

  /**
   * Both helpers can be swapped through the protected setters.
   */
  private AtomicStartSupport atomicStartSupport = new AtomicStartSupport();
  
  private ExceptionSupport exceptionSupport = new ExceptionSupport();
  
  /**
   * Must be set before start; validateAtStart rejects a null latch.
   */
  private CountDownLatch shutdownLatch;
  
  private Logger logger;
  
  /**
   * Creates a service thread with the given name.
   */
  public ServiceThread(String name) {
    super(name);
  }

  /**
   * Sets the shutdown latch to count-down after the shut-down process has completed.
   * 
   * @param shutdownLatch the shut-down latch to count down.
   * 
   * @throws IllegalStateException if the thread has been started.
   */
  public void setShutdownLatch(CountDownLatch shutdownLatch) {
    // Frozen once started, since run reads the latch on the new thread.
    getAtomicStartSupport().assertNotStarted();
    
    this.shutdownLatch = shutdownLatch;
  }

  /**
   * Implements a check in place that will ensure the thread is only started once.
   * Will also ensure the shutdownLatch object is available.  If the shutdown latch
   * is not set before this method an IllegalStateException will be thrown.  If
   * the thread has already been started, an IllegalStateException will be thrown.
   */
  @Override
  public void start() {
    // The flag is set first, so a failing validation or prestart still leaves it set and start can
    // never be retried on this object.
    getAtomicStartSupport().assertNotStartedAndSetStarted();
    
    validateAtStart();
    
    prestart();
    
    // The new thread begins only after prestart succeeds on the calling thread.
    super.start();
  }
  
  @Override
  public void run() {
    ExceptionSupport support = getExceptionSupport();
    // getLogger is synchronized and creates the logger on first use.
    Logger log = getLogger();
    
    try {
      if (log.isDebugEnabled()) {
        log.debug("Starting thread " + getName());
      }

      // Any Throwable is caught and not rethrown. Interruption at the root is treated as a normal
      // stop and not logged. The thread group's uncaught handler never sees these failures.
      call();
    }
    catch (Throwable t) {
      if (!support.isRootCauseInterruption(t)) {
        support.logError(log, "Failure in thread " + getName(), t);
      }
    }
    finally {
      // Counts down on every exit path, so waiters are released even when call fails.
      getShutdownLatch().countDown();
      
      if (log.isDebugEnabled()) {
        log.debug("Thread " + getName() + " shutdown complete");
      }
    }
  }

  /**
   * Implemented by the sub-classes.  This method is called by the run() method
   * of this class.  If this method throws an exception the thread will terminate and
   * the caller will be notified through the shutdown latch.  Interruptions are not
   * logged; other exceptions are logged as errors.
   * 
   * @throws Exception if call cannot be completed normally.
   */
  protected abstract void call() throws Exception;

  /**
   * This method is called by the calling thread when {@link #start()} is called and
   * execution of the thread is imminent.  Sub-classes can override this method to
   * perform one-time construction code prior the the run method of the thread.  If
   * an exception occurs in this code the caller of start() will get the thrown exception.
   */
  protected void prestart() {
    // override me
  }
  
  /**
   * Returns true only if this thread has been started.
   */
  public boolean isStarted() {
    return getAtomicStartSupport().isStarted();
  }

  /**
   * Will sleep for the given time in milliseconds.  Convenience method that only
   * allows this thread itself to sleep; an IllegalStateException is thrown if any
   * other thread calls it.
   * 
   * @param millis the amount of time to sleep, in milliseconds.
   * 
   * @throws InterruptedException Thrown if the sleep is interrupted.
   */
  public void sleepFor(long millis) throws InterruptedException {
    // Only this thread may sleep through this method.
    if (Thread.currentThread() != this) {
      throw new IllegalStateException("invalid thread");
    }
    
    Thread.sleep(millis);
  }

  /**
   * Method called by the start method prior to the call to the super.start() method.
   * If subtypes desire to add more validation they can do so here.
   * 
   * @throws IllegalStateException if the shutdownLatch is null.
   */
  protected void validateAtStart() {
    // Run counts this latch down unconditionally, so it must exist before the thread begins.
    if (getShutdownLatch() == null) {
      throw new IllegalStateException("shutdownLatch not set");
    }
  }

  /**
   * Returns the latch to be counted-down at the end of the shut-down process.
   */
  protected CountDownLatch getShutdownLatch() {
    return shutdownLatch;
  }

  /**
   * Returns the logger to use for this task.  If the logger has not been explicitly
   * set, it is created by obtaining a logger based on the class of this object. 
   */
  protected synchronized Logger getLogger() {
    // Created lazily under the lock; getClass gives a logger named for the concrete subclass.
    if (logger == null) {
      logger = Logger.getLogger(getClass());
    }
    return logger;
  }

  /**
   * Sets the logger to use for this task.
   */
  protected synchronized void setLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * Returns the atomic start support for this class.
   */
  protected AtomicStartSupport getAtomicStartSupport() {
    return atomicStartSupport;
  }

  /**
   * Sets the atomic start support for this class.
   */
  protected void setAtomicStartSupport(AtomicStartSupport atomicStartSupport) {
    this.atomicStartSupport = atomicStartSupport;
  }

  /**
   * Sets the exception support for this class.
   */
  protected void setExceptionSupport(ExceptionSupport exceptionSupport) {
    this.exceptionSupport = exceptionSupport;
  }

  /**
   * Returns the exception support for this class.
   */
  protected ExceptionSupport getExceptionSupport() {
    return exceptionSupport;
  }

}
