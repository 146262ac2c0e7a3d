/*
 * Type-specific listener for apps; all of its behaviour comes from the generic base.
 */
package com.dalvavio.mobilecontrol.server.managedobject.app;

import com.dalvavio.mobilecontrol.server.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import org.jboss.logging.Logger;

/**
 * Connects App entities to AppRevision in the shared managed-object listener.
 */
public class AppListener extends AbstractManagedObjectListener<App, AppRevision> implements Serializable {

	private static final long serialVersionUID = 182612980819167L;

	public AppListener() {
		// logger is a field of the base listener; setting it here makes its log lines carry this
		// subclass's name.
		this.logger = Logger.getLogger(this.getClass());
	}

}
