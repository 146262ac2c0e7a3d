/*
 * JPA static metamodel for the composite key of ActiveAssignedObject, giving typed handles to its
 * component and assigned object id for criteria queries.
 */
package com.dalvavio.mobilecontrol.server.assignedobject;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ActiveAssignedObjectPK.class)
public class ActiveAssignedObjectPK_ {

	public static volatile SingularAttribute<ActiveAssignedObjectPK, String> component;
	public static volatile SingularAttribute<ActiveAssignedObjectPK, Long> assignedObjectId;

}
