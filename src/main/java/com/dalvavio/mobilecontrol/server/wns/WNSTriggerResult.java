package com.dalvavio.mobilecontrol.server.wns;

/**
 * Outcomes of triggering a notification: five failure kinds, then one success in last position.
 */
public enum WNSTriggerResult {
	
	FAILURE_UNKNOWN,										// 0
	FAILURE_INVALID_CREDENTIALS,  							// 1
	FAILURE_DEVICE_NOT_REGISTERED, 							// 2
	FAILURE_NOTIFICATION_DROPPED, 							// 3
	FAILURE_NOTIFICATION_CHANNELTHROTTLED,					// 4
	SUCCESS_NOTIFICATION_RECEIVED							// 5
}
