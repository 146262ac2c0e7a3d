/*
 * Device stores the constant's name in nacstate, so renaming a constant breaks stored rows.
 */
package com.dalvavio.mobilecontrol.server.device;

/**
 * Whether a device may use the network, and who decided it. Stored by name.
 */
public enum NACState {
	ALLOWED_BY_ADMIN, ALLOWED_BY_COMPLIANCE, DENIED_BY_ADMIN, DENIED_BY_COMPLIANCE
}
