/*
 * Checked exception that only forwards a message, and optionally a cause, to Exception's
 * constructors.
 */
package com.dalvavio.mobilecontrol.server.exception;

public class AppleDEPServerTokenException extends Exception {

	private static final long serialVersionUID = 1903067877875138094L;

	public AppleDEPServerTokenException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public AppleDEPServerTokenException(String msg) {
		super(msg);
	}
	
}
