/*
 * Enum of the identifier a disassociation uses, which adds license id to the association choices.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json;

public enum DisassociationType {
	CLIENT_USER_ID_STR, LICENSE_ID, SERIAL_NUMBER, NONE;
}
