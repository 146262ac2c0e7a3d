/*
 * Always built with a message and a cause: the failure that showed the resource missing.
 */
package com.dalvavio.mobilecontrol.server.exception;

/**
 * A file resource is not known. Checked exception, so callers must catch or declare it.
 */
public class ResourceNotFoundException extends Exception {

	private static final long serialVersionUID = -3405318872190437316L;

	public ResourceNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
