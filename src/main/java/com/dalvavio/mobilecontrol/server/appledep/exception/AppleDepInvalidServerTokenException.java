package com.dalvavio.mobilecontrol.server.appledep.exception;

import javax.ejb.ApplicationException;

/**
 * Exception used to report an invalid server token.
 */
@ApplicationException(rollback = true)
public class AppleDepInvalidServerTokenException extends Exception {

  /**
   * Serial version
   */
  private static final long serialVersionUID = 6987414637486631094L;

}
