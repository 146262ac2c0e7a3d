/*
 * JPA static metamodel of CustomerPropertyPK, used by type-checked criteria queries; the provider
 * fills these fields at startup.
 */
package com.dalvavio.mobilecontrol.server.customer;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomerPropertyPK.class)
public class CustomerPropertyPK_ {

	public static volatile SingularAttribute<CustomerPropertyPK, Long> customerId;
	public static volatile SingularAttribute<CustomerPropertyPK, String> propertyKey;

}
