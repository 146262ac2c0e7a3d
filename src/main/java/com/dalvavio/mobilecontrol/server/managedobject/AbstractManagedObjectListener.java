/*
 * Holds no logic, only the shared logger. The logger is null until a subclass constructor assigns
 * it, so nothing may log before that.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;

import org.jboss.logging.Logger;

/**
 * Base of the entity listeners of the managed object types; T is the object type, R the type of
 * its revisions. Each listener sets the logger in its constructor.
 */
public abstract class AbstractManagedObjectListener<T extends ManagedObject, R extends ManagedObjectRevision> {

	protected Logger logger;

}
