package com.dalvavio.mobilecontrol.server.appledep.exception;

import javax.ejb.ApplicationException;

/**
 * Exception used to report a failed server token decryption.
 */
@ApplicationException(rollback = true)
public class AppleDepServerTokenDecryptionException extends Exception {

  /**
   * Serial version
   */
  private static final long serialVersionUID = 1903067877875138094L;

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   * @param cause   causing exception (if available)
   */
  public AppleDepServerTokenDecryptionException(String message, Throwable cause) {
    // Thrown from an EJB, this rolls back the transaction because of rollback = true, and it
    // reaches the caller as itself, not wrapped.
    super(message, cause);
  }

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   */
  public AppleDepServerTokenDecryptionException(String message) {
    super(message);
  }
}
