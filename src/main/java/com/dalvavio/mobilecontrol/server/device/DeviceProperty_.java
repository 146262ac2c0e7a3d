/*
 * JPA static metamodel of DeviceProperty, filled by the provider at startup. It extends Base_, so
 * criteria queries reach the inherited version and audit attributes too.
 */
package com.dalvavio.mobilecontrol.server.device;

import com.dalvavio.mobilecontrol.server.jpa.Base_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DeviceProperty.class)
public class DeviceProperty_ extends Base_ {

	public static volatile SingularAttribute<DeviceProperty, DevicePropertyPK> id;
	public static volatile SingularAttribute<DeviceProperty, String> value;
	public static volatile SingularAttribute<DeviceProperty, Device> device;
	public static volatile SingularAttribute<DeviceProperty, DevicePropertyType> type;

}
