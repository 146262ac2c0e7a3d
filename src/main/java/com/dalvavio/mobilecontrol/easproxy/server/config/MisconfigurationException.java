/*
 * Checked exception with two forms: a message naming the configuration value, or a wrapped cause.
 */
package com.dalvavio.mobilecontrol.easproxy.server.config;

/**
 * <p>
 * MisconfigurationException is thrown if the configuration of an instance is
 * missing a required value or holds one that cannot be used.
 * </p>
 * 
 */
public class MisconfigurationException extends Exception {

	private static final long serialVersionUID = -3180944153391786702L;

	/**
	 * Create an exception with a message.
	 * 
	 * @param message
	 *            message naming the configuration value
	 */
	public MisconfigurationException(final String message) {
		super(message);
	}

	/**
	 * Create an exception with a {@link Throwable} causing this exception.
	 * 
	 * @param cause
	 *            exception that triggered this exception
	 */
	public MisconfigurationException(final Throwable cause) {
		// The message becomes the cause's toString, which holds its class name and its own
		// message.
		super(cause);
	}
}
