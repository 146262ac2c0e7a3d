/*
 * Enum of the identifier an association uses: client user id string, serial number, or none.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json;

public enum AssociationType {
	CLIENT_USER_ID_STR, SERIAL_NUMBER, NONE;
}
