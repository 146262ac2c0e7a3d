/*
 * Jackson-bound error number and message, plus named constants for the known error numbers, which
 * callers compare with getErrorNumber. Unknown JSON properties are ignored, and a missing number
 * reads as 0, which matches none of the constants.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorCode {
	public static final int LOGIN_REQUIRED = 9601;
	public static final int NO_LICENSE_TO_ASSOCIATE = 9602;
	public static final int INTERNAL_ERROR = 9603;
	public static final int RESULT_NOT_FOUND = 9604;
	public static final int LICENSE_IRREVOCABLE = 9607;
	public static final int REGISTERED_USER_NOT_FOUND = 9609;
	public static final int LICENSE_NOT_FOUND = 9610;
	public static final int LICENSE_ALREADY_ASSIGNED = 9616;
	public static final int USER_ALREADY_RETIRED = 9618;
	public static final int LICENSE_NOT_ASSOCIATED = 9619;
	public static final int USER_ALREADY_DELETED = 9620;
	public static final int STOKEN_EXPIRED = 9621;
	public static final int INVALID_STOKEN = 9622;
	public static final int LICENSE_REFUNDED_AND_INVALID = 9624;
	public static final int LICENSE_ASSIGNED_TO_OTHER_USER = 9626;

	private int errorNumber;
	private String errorMessage;

	public int getErrorNumber() {
		return errorNumber;
	}

	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Number, then " : ", then message; for example 9610 with message "x" gives "9610 : x", and a
	 * missing message prints as null.
	 */
	@Override
	public String toString() {
		return errorNumber + " : " + errorMessage;
	}
}
