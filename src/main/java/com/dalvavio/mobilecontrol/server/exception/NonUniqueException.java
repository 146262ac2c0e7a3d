/*
 * Has two constructors: a message alone, or a message plus the underlying cause, which getCause
 * then returns.
 */
package com.dalvavio.mobilecontrol.server.exception;

import javax.ejb.ApplicationException;

/**
 * An object that must be unique exists already.
 * Unchecked, and an application exception, so it reaches the caller of a bean unwrapped and
 * rolls the transaction back.
 */
@ApplicationException(rollback = true)
public class NonUniqueException extends RuntimeException {

	private static final long serialVersionUID = -1836407296135093349L;

	public NonUniqueException(String msg) {
		super(msg);
	}

	public NonUniqueException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
