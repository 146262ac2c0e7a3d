/*
 * Static JPA metamodel for VppLicense, extending Base_ for the inherited audit attributes. The
 * provider assigns each field when the persistence unit starts, and each name must match a field
 * of VppLicense.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense;

import com.dalvavio.mobilecontrol.server.jpa.Base_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppLicense.class)
public class VppLicense_ extends Base_ {

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	public static volatile SingularAttribute<VppLicense, VppLicensePK> id;
	/**
	 * The order here differs from the entity's field order; only the names and types matter.
	 */
	public static volatile SingularAttribute<VppLicense, String> userId;
	public static volatile SingularAttribute<VppLicense, String> serialNumber;
	public static volatile SingularAttribute<VppLicense, String> adamId;
	public static volatile SingularAttribute<VppLicense, String> status;
	public static volatile SingularAttribute<VppLicense, String> pricingParam;
	public static volatile SingularAttribute<VppLicense, String> productTypeName;
	/**
	 * irrevocable is a primitive boolean field, so its attribute is typed with the Boolean
	 * wrapper.
	 */
	public static volatile SingularAttribute<VppLicense, Boolean> irrevocable;
	public static volatile SingularAttribute<VppLicense, String> clientUserIdStr;

}
