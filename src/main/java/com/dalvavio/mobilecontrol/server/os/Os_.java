/*
 * JPA static metamodel for Os, giving typed attribute handles for criteria queries; the provider
 * fills the static fields at startup, so they are null before that.
 */
package com.dalvavio.mobilecontrol.server.os;

import com.dalvavio.mobilecontrol.server.jpa.Base_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Os.class)
public class Os_ extends Base_ {

	public static volatile SingularAttribute<Os, Long> osId;
	public static volatile SingularAttribute<Os, String> version;
	public static volatile SingularAttribute<Os, String> name;
	public static volatile SingularAttribute<Os, OsPlatform> platform;

}
