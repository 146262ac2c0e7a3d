/*
 * JPA static metamodel of DevicePropertyPK, used by type-checked criteria queries; the provider
 * fills these fields at startup.
 */
package com.dalvavio.mobilecontrol.server.device;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DevicePropertyPK.class)
public class DevicePropertyPK_ {

	public static volatile SingularAttribute<DevicePropertyPK, Long> deviceId;
	public static volatile SingularAttribute<DevicePropertyPK, String> propertyKey;

}
