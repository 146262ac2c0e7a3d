/*
 * Static JPA metamodel for SinceModifiedTokenForRequest. It extends Base_ so that the inherited
 * Base attributes can be reached from it. The provider assigns these fields when the persistence
 * unit starts.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken;

import com.dalvavio.mobilecontrol.server.jpa.Base_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SinceModifiedTokenForRequest.class)
public class SinceModifiedTokenForRequest_ extends Base_ {

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	public static volatile SingularAttribute<SinceModifiedTokenForRequest, SinceModifiedTokenForRequestPK> id;
	/**
	 * id is the embedded key attribute. Paths into the key's own fields go through
	 * SinceModifiedTokenForRequestPK_.
	 */
	public static volatile SingularAttribute<SinceModifiedTokenForRequest, String> sinceModifiedToken;

}
