package com.dalvavio.mobilecontrol.easproxy.server;

/**
 * <p>
 * ActiveSyncIdCacheException is thrown if the active sync ids could not get
 * refresh or resolved.
 * </p>
 * 
 */
public class ActiveSyncIdCacheException extends Exception {

	/**
	 * A fixed value keeps serialized forms compatible when the class changes.
	 */
	private static final long serialVersionUID = 7603744168514446209L;

	/**
	 * Create an exception with a message and {@link Throwable} causing this
	 * exception.
	 * 
	 * @param message
	 *            message used for logging
	 * @param cause
	 *            exception that triggered this exception
	 */
	public ActiveSyncIdCacheException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create an exception with a message.
	 * 
	 * @param message
	 *            message used for logging
	 */
	public ActiveSyncIdCacheException(final String message) {
		// Used without a cause when the cached list has simply expired.
		super(message);
	}

	/**
	 * Create an exception with a {@link Throwable} causing this exception.
	 * 
	 * @param cause
	 *            exception that triggered this exception
	 */
	public ActiveSyncIdCacheException(final Throwable cause) {
		super(cause);
	}

}
