/*
 * JPA static metamodel for AssignedObject, extending the base entity's metamodel. The persistence
 * provider fills these static fields, so criteria queries can refer to the id, device, type,
 * assigned managed object and per-component map with type checking instead of strings.
 */
package com.dalvavio.mobilecontrol.server.assignedobject;

import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.jpa.Base_;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AssignedObject.class)
public class AssignedObject_ extends Base_ {

	public static volatile SingularAttribute<AssignedObject, Long> assignedObjectId;
	public static volatile SingularAttribute<AssignedObject, Device> device;
	public static volatile SingularAttribute<AssignedObject, ManagedObjectType> managedObjectType;
	public static volatile SingularAttribute<AssignedObject, ManagedObject> assigned;
	/**
	 * A MapAttribute carries both the String component key type and the ActiveAssignedObject value
	 * type, so criteria queries can join the map and filter on its key.
	 */
	public static volatile MapAttribute<AssignedObject, String, ActiveAssignedObject> activeAssignedObjects;
	
}
