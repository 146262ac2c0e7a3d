/*
 * Single constant, stored by name, so renaming it breaks rows that hold the old name.
 */
package com.dalvavio.mobilecontrol.server.device;

/**
 * Who set a device property, stored by name. Properties the server sets for itself are server.
 */
public enum DevicePropertyType {
	server
}
