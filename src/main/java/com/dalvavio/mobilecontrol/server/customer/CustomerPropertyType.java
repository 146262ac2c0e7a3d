/*
 * Single constant, stored by name, so renaming it breaks existing rows.
 */
package com.dalvavio.mobilecontrol.server.customer;

/**
 * Kind of a customer property, stored by name. Properties the server sets for itself are internal.
 */
public enum CustomerPropertyType {
	internal
}
