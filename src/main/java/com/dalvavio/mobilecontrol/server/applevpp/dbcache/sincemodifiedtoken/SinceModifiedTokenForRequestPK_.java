/*
 * Static JPA metamodel for SinceModifiedTokenForRequestPK, giving type-checked attribute
 * references for criteria queries. The JPA provider assigns these static fields when the
 * persistence unit starts, so they are null before then.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SinceModifiedTokenForRequestPK.class)
public class SinceModifiedTokenForRequestPK_ {

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	public static volatile SingularAttribute<SinceModifiedTokenForRequestPK, SinceModifiedTokenRequest> sinceModifiedTokenRequest;
	/**
	 * Each attribute name must match the key class's field name exactly.
	 */
	public static volatile SingularAttribute<SinceModifiedTokenForRequestPK, String> sTokenHash;

}
