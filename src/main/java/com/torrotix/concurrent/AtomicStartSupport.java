package com.torrotix.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility class for providing start-required behavior where it can be
 * asserted that start is invoked only once.
 */
@Deprecated
public class AtomicStartSupport {

  /**
   * Not final, since a subclass may replace it through the setter.
   */
  private AtomicBoolean atomicStarted = new AtomicBoolean();
  
  /**
   * Default constructor.
   */
  public AtomicStartSupport() {
    super();
  }
  
  /**
   * Asserts the started flag has been set.
   * 
   * @throws IllegalStateException if the started flag is not set.
   */
  public void assertStarted() {
    if (!isStarted()) {
      throw new IllegalStateException("not started");
    }
  }
  
  /**
   * Asserts the started flag has not been set.
   * 
   * @throws IllegalStateException if the started flag is set.
   */
  public void assertNotStarted() {
    // Only a snapshot: another thread may start right after this check passes.
    if (isStarted()) {
      throw new IllegalStateException("already started");
    }
  }
  
  /**
   * Asserts the started flag has not been set then sets the flag.
   * 
   * @throws IllegalStateException if the started flag is already set.
   */
  public void assertNotStartedAndSetStarted() {
    // The check and the set happen as one step, so of two concurrent callers exactly one succeeds.
    if (!getAtomicStarted().compareAndSet(false, true)) {
      throw new IllegalStateException("already started");
    }
  }
  
  /**
   * Returns true only if the started flag has been set on this object.
   */
  public boolean isStarted() {
    return getAtomicStarted().get();
  }
  
  /**
   * Returns the atomic started object.
   */
  protected AtomicBoolean getAtomicStarted() {
    return atomicStarted;
  }
  
  /**
   * Sets the atomic started object used by this object.
   */
  protected void setAtomicStarted(AtomicBoolean atomicStarted) {
    // A new unset flag forgets any earlier start, so starting is allowed again.
    this.atomicStarted = atomicStarted;
  }

}
