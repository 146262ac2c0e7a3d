/*
 * Static JPA metamodel for the key's two columns, used for typed criteria queries; the provider
 * fills the fields at startup.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vppuser;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppUserPK.class)
public class VppUserPK_ {
	public static volatile SingularAttribute<VppUserPK, String> clientUserIdStr;
	public static volatile SingularAttribute<VppUserPK, String> sTokenHash;
}
