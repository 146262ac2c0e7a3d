/*
 * Checked, so callers must handle it. It always wraps the failure that caused it, which getCause
 * returns.
 */
package com.dalvavio.mobilecontrol.server.mail;

/**
 * Exception happened while creating a {@link Mailer} or sending a mail.
 */
public class MailerException extends Exception {

	private static final long serialVersionUID = 4471223360517853521L;

	/**
	 * @param message Message to log
	 * @param cause Originating Exception that caused this one to be thrown
	 */
	public MailerException(String message, Throwable cause) {
		super(message, cause);
	}
}
