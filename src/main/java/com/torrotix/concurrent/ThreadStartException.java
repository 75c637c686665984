package com.torrotix.concurrent;

/**
 * Runtime exception to be thrown when a thread fails to start properly.
 */
@Deprecated
public class ThreadStartException extends RuntimeException {

  /**
   * Fixed serial version for compatibility when serialized.
   */
  private static final long serialVersionUID = 1L;

  public ThreadStartException() {
    super();
  }

  public ThreadStartException(String message) {
    super(message);
  }

  public ThreadStartException(Throwable cause) {
    super(cause);
  }

  public ThreadStartException(String message, Throwable cause) {
    super(message, cause);
  }

}
