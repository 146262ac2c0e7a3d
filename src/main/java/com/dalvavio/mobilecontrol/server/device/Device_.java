/*
 * JPA static metamodel of Device. The provider fills it when the persistence unit starts, and the
 * fields are null before that. Criteria queries use it, for example Device_.user to filter devices
 * with or without a user; the audit attributes are inherited from Base_.
 */
package com.dalvavio.mobilecontrol.server.device;

import com.dalvavio.mobilecontrol.server.core.user.User;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.jpa.Base_;
import com.dalvavio.mobilecontrol.server.os.Os;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Device.class)
public class Device_ extends Base_ {

	public static volatile SingularAttribute<Device, Long> deviceId;
	public static volatile SingularAttribute<Device, Os> os;
	public static volatile SingularAttribute<Device, DeviceGroup> deviceGroup;
	public static volatile SingularAttribute<Device, User> user;
	public static volatile SingularAttribute<Device, NACState> nacState;

}
