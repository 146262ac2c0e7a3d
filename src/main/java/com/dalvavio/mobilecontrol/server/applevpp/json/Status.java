/*
 * Integer status constants: zero for success, and negative values for an error or a partial
 * change.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json;

public class Status {
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_SOME_LICENSES_NOT_CHANGED_AS_REQUESTED = -3;
}
