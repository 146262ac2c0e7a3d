/*
 * Static JPA metamodel for the cached user entity, used to build typed criteria queries without
 * string attribute names. It extends Base_, so the inherited audit attributes are reachable too.
 * The JPA provider assigns the static fields when the persistence unit starts, and they are null
 * before that.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vppuser;

import com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense.VppLicense;
import com.dalvavio.mobilecontrol.server.jpa.Base_;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppUser.class)
public class VppUser_ extends Base_ {
	public static volatile SingularAttribute<VppUser, VppUserPK> id;
	public static volatile SingularAttribute<VppUser, String> email;
	public static volatile SingularAttribute<VppUser, String> userId;
	public static volatile SingularAttribute<VppUser, String> status;
	public static volatile SingularAttribute<VppUser, String> inviteUrl;
	public static volatile ListAttribute<VppUser, VppLicense> licenses;
}
