/*
 * Type-specific listener for Windows Phone profiles; this class only fixes the two generic types
 * and the logger.
 */
package com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import org.jboss.logging.Logger;

/**
 * Connects WindowsPhoneProfile entities to WindowsPhoneProfileRevision in the shared managed-object listener.
 */
public class WindowsPhoneProfileListener extends AbstractManagedObjectListener<WindowsPhoneProfile, WindowsPhoneProfileRevision> implements Serializable {

	private static final long serialVersionUID = 4118530911845L;

	public WindowsPhoneProfileListener() {
		// Logger named after this class.
		this.logger = Logger.getLogger(this.getClass());
	}

}
