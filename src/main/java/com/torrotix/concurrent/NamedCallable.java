package com.torrotix.concurrent;

import java.util.concurrent.Callable;

/**
 * A {@link NamedCallable} is named and can be easily used with a {@link NamedThreadFactory}.
 *
 * @param <V> the type of the return value from the call operation.
 */
@Deprecated
public abstract class NamedCallable<V> implements Callable<V> {

  /**
   * Not checked, so it may be null.
   */
  private final String name;

  /**
   * Constructor.
   *
   * @param name the name of the callable task.
   */
  public NamedCallable(String name) {
    super();
    this.name = name;
  }

  /**
   * Returns the name of this callable.
   *
   * @return the name of this callable.
   */
  public String getName() {
    return name;
  }

}
