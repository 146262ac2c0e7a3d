package com.dalvavio.mobilecontrol.easproxy.server;

/**
 * <p>
 * The answer of an EAS proxy instance to the question whether the traffic of
 * an active sync id may pass to the destination.
 * </p>
 * 
 */
public enum TrafficPermission {

	/**
	 * The active sync id is on the allowed list.
	 */
	TrafficAllowed,

	/**
	 * The active sync id is on the denied list.
	 */
	TrafficDenied,

	/**
	 * The active sync id is on neither list and could not be resolved.
	 */
	UnknownActiveSyncId,

	/**
	 * The permission could not be determined.
	 */
	InternalError
}
