/*
 * JPA static metamodel for ActiveAssignedObject, extending the base entity's metamodel. The
 * persistence provider fills these static fields, and criteria queries use them to refer to the
 * key, owner, active revision and error with type checking.
 */
package com.dalvavio.mobilecontrol.server.assignedobject;

import com.dalvavio.mobilecontrol.server.jpa.Base_;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ActiveAssignedObject.class)
public class ActiveAssignedObject_ extends Base_ {

	/**
	 * The embedded composite key; its parts are reached through ActiveAssignedObjectPK_.
	 */
	public static volatile SingularAttribute<ActiveAssignedObject, ActiveAssignedObjectPK> id;
	public static volatile SingularAttribute<ActiveAssignedObject, AssignedObject> assignedObject;
	public static volatile SingularAttribute<ActiveAssignedObject, ManagedObjectRevision> active;
	public static volatile SingularAttribute<ActiveAssignedObject, ActiveAssignedObjectError> error;

}
