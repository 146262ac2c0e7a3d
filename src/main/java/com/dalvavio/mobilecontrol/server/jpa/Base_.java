/*
 * JPA static metamodel of the Base attributes, filled by the provider at startup. Each entity's
 * metamodel extends it, so criteria queries reach tan and the audit columns.
 */
package com.dalvavio.mobilecontrol.server.jpa;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Base.class)
public abstract class Base_ {

	public static volatile SingularAttribute<Base, Long> tan;
	public static volatile SingularAttribute<Base, Date> insertDate;
	public static volatile SingularAttribute<Base, Date> updateDate;
	public static volatile SingularAttribute<Base, String> insertedBy;
	public static volatile SingularAttribute<Base, String> updatedBy;

}
