package com.dalvavio.mobilecontrol.server.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.VppUserJson;

import java.util.List;

/**
 * This class represents the response for multiple Api calls regarding VPP users
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VppUsersResponse extends Response {

	/**
	 * Set through setUsers when the reply carries a "users" field. Otherwise it stays null.
	 */
	private List<VppUserJson> users;

	/**
	 * Setter for users
	 *
	 * @param users
	 *            List of VPP users
	 */
	public void setUsers(List<VppUserJson> users) {
		this.users = users;
	}

	/**
	 * Getter for users
	 *
	 * @return List of VPP users
	 */
	public List<VppUserJson> getUsers() {
		return users;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP VppUsersResponse ["); //$NON-NLS-1$
		// Logs only the count. A null list prints as 0.
		sb.append("#users=" + (this.users != null ? this.users.size() : 0)); //$NON-NLS-1$
		sb.append(", status=" + this.getStatus()); //$NON-NLS-1$
		sb.append(", errorNumber=" + this.getErrorNumber()); //$NON-NLS-1$
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}

}
