/*
 * Composite key of a device property: device id plus property key, used as an embedded id. It
 * compares, hashes and prints by value, so equal keys resolve to the same managed row.
 */
package com.dalvavio.mobilecontrol.server.device;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a device property: the device and the property key.
 */
@Embeddable
public class DevicePropertyPK implements Serializable {

	private static final long serialVersionUID = -4389346357386424613L;

	@Column(name = "deviceid")
	private Long deviceId;

	@Column(name = "propertykey")
	private String propertyKey;

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	@Override
	public int hashCode() {
		return Objects.hash(deviceId, propertyKey);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires the exact class, so subclass instances never compare equal. Fields may be null,
		// and null matches only null.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DevicePropertyPK other = (DevicePropertyPK) obj;
		return Objects.equals(deviceId, other.deviceId) && Objects.equals(propertyKey, other.propertyKey);
	}

	@Override
	public String toString() {
		// Shows both parts, with the word null for a part that is not set.
		return "DevicePropertyPK [deviceId=" + deviceId + ", propertyKey=" + propertyKey + "]";
	}
}
