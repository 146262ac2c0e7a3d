/*
 * Error states kept for each component's active revision; they are stored by constant name, so
 * renaming a constant changes the stored value.
 */
package com.dalvavio.mobilecontrol.server.assignedobject;

public enum ActiveAssignedObjectError {
	FILL_PLACEHOLDERS,
	MISSING_PLACEHOLDER,
	LDAP_LOOKUP,
	UNKNOWN,
	NO_ERROR,
	CLIENT_COULD_NOT_APPLY;
}
