/*
 * Type-specific listener for task bundles that adds only a logger to the generic base.
 */
package com.dalvavio.mobilecontrol.server.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import org.jboss.logging.Logger;

/**
 * Connects TaskBundle entities to TaskBundleRevision in the shared managed-object listener.
 */
public class TaskBundleListener extends AbstractManagedObjectListener<TaskBundle, TaskBundleRevision> implements Serializable {

	private static final long serialVersionUID = 118801457111971L;

	public TaskBundleListener() {
		// Sets the base class's logger so that entries are tagged with this listener's class.
		this.logger = Logger.getLogger(this.getClass());
	}

}
