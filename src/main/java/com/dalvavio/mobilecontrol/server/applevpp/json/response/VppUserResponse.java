package com.dalvavio.mobilecontrol.server.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.VppUserJson;

/**
 * This class represents the response for a single user
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VppUserResponse extends Response {

	/**
	 * Set through setUser by Jackson. It stays null when the reply has no "user" field.
	 */
	private VppUserJson user;

	/**
	 * Setter for the user
	 *
	 * @param user
	 *            The user that was retrieved with the request
	 */
	public void setUser(VppUserJson user) {
		this.user = user;
	}

	/**
	 * Getter for the user
	 *
	 * @return The user that was retrieved with the request
	 */
	public VppUserJson getUser() {
		return user;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP VppUserResponse ["); //$NON-NLS-1$
		// Uses VppUserJson's own toString. A missing user prints as "null".
		sb.append("user=" + this.user); //$NON-NLS-1$
		sb.append(", status=" + this.getStatus()); //$NON-NLS-1$
		sb.append(", errorNumber=" + this.getErrorNumber()); //$NON-NLS-1$
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}

}
