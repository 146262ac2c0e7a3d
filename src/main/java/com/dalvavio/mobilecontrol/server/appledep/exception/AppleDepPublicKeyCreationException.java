package com.dalvavio.mobilecontrol.server.appledep.exception;

import javax.ejb.ApplicationException;

/**
 * Exception used to report a failed public key creation.
 */
@ApplicationException(rollback = true)
public class AppleDepPublicKeyCreationException extends Exception {

  /**
   * Serial version
   */
  private static final long serialVersionUID = 8419434364824736192L;

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   * @param cause   causing exception (if available)
   */
  public AppleDepPublicKeyCreationException(String message, Throwable cause) {
    // Because of @ApplicationException(rollback = true), throwing this from an EJB rolls back the
    // current transaction, and the caller receives it unwrapped.
    super(message, cause);
  }

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   */
  public AppleDepPublicKeyCreationException(String message) {
    super(message);
  }
}
