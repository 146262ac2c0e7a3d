/*
 * Three severity levels, declared in the order note, warning, critical.
 */
package com.dalvavio.mobilecontrol.server.systemmessage;

public enum SystemMessageSeverity {
	
	note,
	warning,
	critical

}
