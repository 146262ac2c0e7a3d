/*
 * Checked exception carrying a message and the cause of a failed save of the access log, so
 * callers must catch or declare it.
 */
package com.dalvavio.mobilecontrol.easproxy.server.accesslog;

/**
 * <p>
 * AccessLogException is thrown if the access log could not be saved to
 * persistent storage.
 * </p>
 * 
 */
public class AccessLogException extends Exception {

	private static final long serialVersionUID = 2954419632467051262L;

	/**
	 * Create an exception with a message and {@link Throwable} causing this
	 * exception.
	 * 
	 * @param message
	 *            message used for logging
	 * @param cause
	 *            exception that triggered this exception
	 */
	public AccessLogException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
