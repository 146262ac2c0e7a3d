package com.dalvavio.mobilecontrol.server.appledep.exception;

import javax.ejb.ApplicationException;

/**
 * When thrown from an EJB, the container rolls back the current transaction and hands this
 * exception to the caller unwrapped.
 */
@ApplicationException(rollback = true)
public class AppleDepWebserviceDeviceQueryCursorException extends Exception {

  /**
   * Serial version
   */
  private static final long serialVersionUID = 1903067877875138094L;

  /**
   * This key selects the message text and is separate from the exception message. It is null when
   * the message-only constructor was used.
   */
  private final String errorKey;

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   * @param cause causing exception (if available)
   * @param errorKey error key used for message text
   */
  public AppleDepWebserviceDeviceQueryCursorException(String message, Throwable cause, String errorKey) {
    super(message, cause);
    this.errorKey = errorKey;
  }

  /**
   * Instantiates a new exception.
   *
   * @param cause causing exception (if available)
   * @param errorKey error key used for message text
   */
  public AppleDepWebserviceDeviceQueryCursorException(Throwable cause, String errorKey) {
    super(cause);
    this.errorKey = errorKey;
  }

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   */
  public AppleDepWebserviceDeviceQueryCursorException(String message) {
    super(message);
    // Without a key, getErrorKey() returns null here, so callers must handle a missing key.
    this.errorKey = null;
  }

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   * @param errorKey error key used for message text
   */
  public AppleDepWebserviceDeviceQueryCursorException(String message, String errorKey) {
    super(message);
    this.errorKey = errorKey;
  }

  /**
   * Gets the error key.
   * 
   * @return the error key.
   */
  public String getErrorKey() {
    return errorKey;
  }
}
