/*
 * JPA static metamodel of CustomerProperty, filled by the provider at startup. It extends Base_,
 * so criteria queries also reach the inherited version and audit attributes.
 */
package com.dalvavio.mobilecontrol.server.customer;

import com.dalvavio.mobilecontrol.server.jpa.Base_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomerProperty.class)
public class CustomerProperty_ extends Base_ {

	public static volatile SingularAttribute<CustomerProperty, CustomerPropertyPK> id;
	public static volatile SingularAttribute<CustomerProperty, Customer> customer;
	public static volatile SingularAttribute<CustomerProperty, String> value;
	public static volatile SingularAttribute<CustomerProperty, CustomerPropertyType> type;

}
