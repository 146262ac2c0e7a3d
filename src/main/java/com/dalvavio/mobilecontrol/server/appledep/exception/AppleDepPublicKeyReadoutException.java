package com.dalvavio.mobilecontrol.server.appledep.exception;

import javax.ejb.ApplicationException;

/**
 * Exception used to report a failed public key readout.
 */
@ApplicationException(rollback = true)
public class AppleDepPublicKeyReadoutException extends Exception {

    /**
     * Serial version
     */
    private static final long serialVersionUID = -714720845598585995L;

    /**
     * Instantiates a new exception.
     *
     * @param message error message
     * @param cause   causing exception (if available)
     */
    public AppleDepPublicKeyReadoutException(String message, Throwable cause) {
        // The cause is passed on so the underlying failure stays in the stack trace; when thrown
        // from an EJB, the container rolls back the transaction.
        super(message, cause);
    }

    /**
     * Instantiates a new exception.
     *
     * @param message error message
     */
    public AppleDepPublicKeyReadoutException(String message) {
        super(message);
    }
}
