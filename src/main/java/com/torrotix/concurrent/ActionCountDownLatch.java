package com.torrotix.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link CountDownLatch} that contains an action to be run once the latch reaches zero.
 * 
 * For example:
 * 
 * <pre>
 * ServiceShutdownCleanup cleanupTask = new ServiceShutdownCleanup(sc);
 * ActionCountDownLatch latch = new ActionCountDownLatch(TASK_COUNT, cleanupTask);
 * executorService.submit(new Task(latch));
 * ...
 * executorService.submit(new Task(latch));
 * latch.await();
 * cleanupTask.run();
 * </pre>
 */
@Deprecated
public class ActionCountDownLatch extends CountDownLatch {

  /**
   * May be null, in which case counting down only releases waiters.
   */
  private final Runnable runnable;
  
  /**
   * Guards the runnable so it runs at most once.
   */
  private final AtomicBoolean executed = new AtomicBoolean();
  
  /**
   * Constructor. Must supply the initial count of the countdown.
   * 
   * @param count the number of times {@link #countDown()} must be invoked before
   * threads can pass through {@link #await()}.
   */
  public ActionCountDownLatch(int count) {
    super(count);
    
    runnable = null;
  }

  /**
   * Constructor. Must supply the initial count of the countdown and the runnable to execute when
   * all calls to countDown reach zero.
   * 
   * @param count the number of times {@link #countDown()} must be invoked before
   * threads can pass through {@link #await()}.
   * 
   * @param aRunnable the work to perform after the last countdown is invoked or null.
   */
  public ActionCountDownLatch(int count, Runnable aRunnable) {
    super(count);
    
    runnable = aRunnable;
  }

  @Override
  public void countDown() {
    // The count is decremented before the check. Calls made after zero also see zero, which is why
    // the once-only flag is needed.
    super.countDown();
    
    if (getCount() == 0
        && getRunnable() != null) {
      // The runnable runs on whichever thread counted down to zero.
      executeRunnerOnce();
    }
  }

  /**
   * Returns the runnable that will be executed when the countdown is zero.
   */
  protected Runnable getRunnable() {
    return runnable;
  }

  /**
   * Sets the executed flag and returns its previous value.
   */
  protected boolean getAndSetExecuted(boolean value) {
    return executed.getAndSet(value);
  }

  /**
   * Executes the runner stored in this latch only once.
   */
  protected void executeRunnerOnce() {
    // The atomic getAndSet lets exactly one of several threads that see zero run the action.
    boolean wasExecuted = getAndSetExecuted(true);
    if (!wasExecuted) {
      getRunnable().run();
    }
  }

}
