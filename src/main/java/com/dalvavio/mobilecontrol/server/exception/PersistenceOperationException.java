/*
 * Takes a message, optionally with the underlying database failure as its cause. The container
 * rolls back the transaction, so writes made before the failure are not committed.
 */
package com.dalvavio.mobilecontrol.server.exception;

import javax.ejb.ApplicationException;

/**
 * A database operation failed.
 * Unchecked, and an application exception, so it reaches the caller of a bean unwrapped and
 * rolls the transaction back.
 */
@ApplicationException(rollback = true)
public class PersistenceOperationException extends RuntimeException {

	private static final long serialVersionUID = 4319251817733622371L;

	public PersistenceOperationException(String msg) {
		super(msg);
	}

	public PersistenceOperationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
