/*
 * Jackson-bound result for one license change, naming the user, license and serial number
 * involved, with an error code and message. Unknown properties are ignored, and a missing error
 * code reads as 0.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageLicenseResult {
	private String clientUserIdStr;
	private String licenseIdStr;
	private String serialNumber;
	private int errorCode;
	private String errorMessage;
	/**
	 * Excluded from JSON in both directions, so it is false after parsing until code calls
	 * setAssociate; it records whether the result belongs to an association or a disassociation.
	 */
	@JsonIgnore
	private boolean associate;

	/**
	 * Prints the associate flag as isAssociate, and prints null for any string that the JSON did
	 * not supply.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP manage license result [");
		sb.append("clientUserIdStr=" + clientUserIdStr);
		sb.append(", licenseIdStr=" + licenseIdStr);
		sb.append(", serialNumber=" + serialNumber);
		sb.append(", errorCode=" + errorCode);
		sb.append(", isAssociate=" + associate);
		sb.append(", errorMessage=" + errorMessage);
		sb.append("]");
		return sb.toString();
	}

	public String getClientUserIdStr() {
		return clientUserIdStr;
	}

	public void setClientUserIdStr(String clientUserIdStr) {
		this.clientUserIdStr = clientUserIdStr;
	}

	public String getLicenseIdStr() {
		return licenseIdStr;
	}

	public void setLicenseIdStr(String licenseIdStr) {
		this.licenseIdStr = licenseIdStr;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isAssociate() {
		return associate;
	}

	public void setAssociate(boolean associate) {
		this.associate = associate;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
