package com.dalvavio.mobilecontrol.easproxy.server;

/**
 * <p>
 * This exception is thrown if a device id was not found.
 * </p>
 * 
 */
public class DeviceIdNotFoundException extends Exception {

	/**
	 * A fixed value keeps serialized forms compatible when the class changes.
	 */
	private static final long serialVersionUID = 1904058018278457749L;

	/**
	 * Default constructor.
	 */
	public DeviceIdNotFoundException() {
		// Used when no message or cause is available.
		super();
	}

	/**
	 * Default constructor with message and {@link Throwable} causing this
	 * exception.
	 * 
	 * @param message
	 *            message for this exception
	 * @param cause
	 *            {@link Throwable} that triggers this exception
	 */
	public DeviceIdNotFoundException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Default constructor with message.
	 * 
	 * @param message
	 *            message used for logging
	 */
	public DeviceIdNotFoundException(final String message) {
		super(message);
	}

	/**
	 * Default constructor with {@link Throwable} causing this exception.
	 * 
	 * @param cause
	 *            exception that triggers this exception
	 */
	public DeviceIdNotFoundException(final Throwable cause) {
		super(cause);
	}
}
