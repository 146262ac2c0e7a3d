package com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken;

/**
 * Specifies for which request a {@link SinceModifiedTokenForRequest} does exist
 */
public enum SinceModifiedTokenRequest {
	// ====================================================================================================================================================
	//
	// Enumeration entries
	//
	// ====================================================================================================================================================
	/**
	 * For license requests
	 */
	LICENSES,

	/**
	 * For user requests
	 */
	USERS;
}
