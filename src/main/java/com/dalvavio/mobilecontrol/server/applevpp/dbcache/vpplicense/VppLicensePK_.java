/*
 * Static JPA metamodel for VppLicensePK. Its two attributes, licenseId and sTokenHash, together
 * identify one cached license row.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppLicensePK.class)
public class VppLicensePK_ {

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	public static volatile SingularAttribute<VppLicensePK, String> licenseId;
	/**
	 * Assigned by the JPA provider at startup and null until then.
	 */
	public static volatile SingularAttribute<VppLicensePK, String> sTokenHash;
}
