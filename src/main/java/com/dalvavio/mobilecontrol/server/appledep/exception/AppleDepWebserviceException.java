package com.dalvavio.mobilecontrol.server.appledep.exception;

import javax.ejb.ApplicationException;

/**
 * Exception used to report errors of the Apple DEP webservice.
 */
@ApplicationException(rollback = true)
public class AppleDepWebserviceException extends Exception {

  /**
   * Serial version
   */
  private static final long serialVersionUID = 9070857259844522222L;

  /**
   * Instantiates a new exception.
   *
   */
  public AppleDepWebserviceException() {
    // A checked exception that rolls back the EJB transaction when thrown; this form carries
    // neither a message nor a cause.
    super();
  }

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   */
  public AppleDepWebserviceException(String message) {
    super(message);
  }

  /**
   * Instantiates a new exception.
   *
   * @param message error message
   * @param cause   causing exception (if available)
   */
  public AppleDepWebserviceException(String message, Throwable cause) {
    super(message, cause);
  }
}
