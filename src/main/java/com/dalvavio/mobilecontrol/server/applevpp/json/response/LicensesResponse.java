package com.dalvavio.mobilecontrol.server.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.LicenseJson;

import java.util.List;

/**
 * This class represents the response for a licenses API call
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicensesResponse extends Response {

	/**
	 * There is no setter. With Jackson's default settings the visible getter lets the private
	 * field be filled directly.
	 */
	private List<LicenseJson> licenses;

	/**
	 * Getter for licenses
	 *
	 * @return List of Licenses
	 */
	public List<LicenseJson> getLicenses() {
		return licenses;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP LicensesResponse ["); //$NON-NLS-1$
		// Logs the count only. A null list prints as 0, the same as an empty one.
		sb.append("#licenses=" + (getLicenses() != null ? getLicenses().size() : 0)); //$NON-NLS-1$
		sb.append(", status=" + this.getStatus()); //$NON-NLS-1$
		sb.append(", errorNumber=" + this.getErrorNumber()); //$NON-NLS-1$
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}

}
