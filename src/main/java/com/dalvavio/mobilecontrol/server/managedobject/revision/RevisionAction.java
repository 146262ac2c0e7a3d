/*
 * Names the three lifecycle events that a revision can record.
 */
package com.dalvavio.mobilecontrol.server.managedobject.revision;

/**
 * What happened to a managed object when a revision of it was written. Stored by name.
 */
public enum RevisionAction {
	created, updated, deleted
}
