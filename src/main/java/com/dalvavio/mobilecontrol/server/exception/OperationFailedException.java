/*
 * Carries just a message describing the refused operation. The rollback flag makes the container
 * discard the transaction's earlier writes when this is thrown.
 */
package com.dalvavio.mobilecontrol.server.exception;

import javax.ejb.ApplicationException;

/**
 * An operation was refused because of the state of its objects.
 * Unchecked, and an application exception, so it reaches the caller of a bean unwrapped and
 * rolls the transaction back.
 */
@ApplicationException(rollback = true)
public class OperationFailedException extends RuntimeException {

	private static final long serialVersionUID = -6017359209425738842L;

	public OperationFailedException(String msg) {
		super(msg);
	}
}
