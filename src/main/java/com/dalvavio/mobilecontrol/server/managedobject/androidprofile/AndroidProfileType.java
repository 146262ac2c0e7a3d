/*
 * Enumerates the Android profile kinds; the entity stores the chosen one by name.
 */
package com.dalvavio.mobilecontrol.server.managedobject.androidprofile;

/**
 * Kind of an Android profile, stored by name. No code tells kinds apart yet, so there is one.
 */
public enum AndroidProfileType {
	standard
}
