package com.dalvavio.mobilecontrol.server.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class represents a basic response from an Apple VPP API call
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {
	/**
	 * Both tokens stay null when the reply lacks them. Callers pass them on to the next request to
	 * continue paging or synchronization.
	 */
	private String batchToken;
	private String sinceModifiedToken;
	/**
	 * These are primitives, so a reply without these fields reads as 0. An absent value cannot be
	 * told apart from a real 0.
	 */
	private int status;
	private int errorNumber;

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Subclasses build their own string and do not call this one.
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP VppUsersResponse ["); //$NON-NLS-1$
		sb.append(", status=" + this.getStatus()); //$NON-NLS-1$
		sb.append(", errorNumber=" + this.getErrorNumber()); //$NON-NLS-1$
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Getter for the sinceModifiedToken
	 *
	 * @return Token for next request for synchronization
	 */
	public String getSinceModifiedToken() {
		return sinceModifiedToken;
	}

	/**
	 * Getter for the batchToken
	 *
	 * @return Token for next request for synchronization
	 */
	public String getBatchToken() {
		return batchToken;
	}

	/**
	 * Getter for status
	 *
	 * @return Status of the response.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Setter for the status
	 *
	 * @param status
	 *            the status of the result.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Getter for the error number if the request was erroneous
	 *
	 * @return the error number
	 */
	public int getErrorNumber() {
		return errorNumber;
	}

}
