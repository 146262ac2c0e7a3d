/*
 * Takes a message and the cause, which getCause returns for logging. It shares its simple name
 * with the java.util exception, so imports must pick this package.
 */
package com.dalvavio.mobilecontrol.server.exception;

import javax.ejb.ApplicationException;

/**
 * An entity was changed or removed by another transaction.
 * Unchecked, and an application exception, so it reaches the caller of a bean unwrapped and
 * rolls the transaction back.
 */
@ApplicationException(rollback = true)
public class ConcurrentModificationException extends RuntimeException {

	private static final long serialVersionUID = 7718440536117268023L;

	public ConcurrentModificationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
