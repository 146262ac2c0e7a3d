/*
 * Checked exception that carries one long millisecond value, set in the constructor and exposed
 * read-only with a getter; it sets no message or cause.
 */
package com.dalvavio.mobilecontrol.server.applevpp.exception;

public class AppleVPPHeavyLoadException extends Exception {

	private static final long serialVersionUID = 6116252673413654594L;

	private long retryAfterDateMillis;

	public AppleVPPHeavyLoadException(long retryAfterDateMillis) {
		this.retryAfterDateMillis = retryAfterDateMillis;
	}

	public long getRetryAfterDateMillis() {
		return retryAfterDateMillis;
	}

}
