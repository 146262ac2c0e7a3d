/*
 * Carries only a message and no cause. Because of rollback = true, throwing it from a bean also
 * undoes changes made earlier in the same transaction.
 */
package com.dalvavio.mobilecontrol.server.exception;

import javax.ejb.ApplicationException;

/**
 * The requested object does not exist.
 * Unchecked, and an application exception, so it reaches the caller of a bean unwrapped and
 * rolls the transaction back.
 */
@ApplicationException(rollback = true)
public class ObjectNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 2790386149283611524L;

	public ObjectNotFoundException(String msg) {
		super(msg);
	}
}
