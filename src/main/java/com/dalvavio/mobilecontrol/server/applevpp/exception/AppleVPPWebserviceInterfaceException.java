/*
 * Checked exception whose three constructors pass an optional message and an optional cause
 * straight to Exception.
 */
package com.dalvavio.mobilecontrol.server.applevpp.exception;

public class AppleVPPWebserviceInterfaceException extends Exception {
	private static final long serialVersionUID = 6184168790268651901L;

	public AppleVPPWebserviceInterfaceException() {
	}

	public AppleVPPWebserviceInterfaceException(String message) {
		super(message);
	}

	public AppleVPPWebserviceInterfaceException(String message, Throwable cause) {
		super(message, cause);
	}
}
