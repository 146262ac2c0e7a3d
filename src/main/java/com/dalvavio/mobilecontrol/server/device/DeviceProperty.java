package com.dalvavio.mobilecontrol.server.device;

import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "deviceproperty")
@NamedQueries( {
		// Keys are lower-cased before comparing, so any casing of the Wi-Fi MAC key matches. The
		// NAC-state queries match any key containing "mac address" instead. Value comparisons here
		// use strings, so "<" in the lower-value query is lexicographic: "10" sorts below "9".
		@NamedQuery(name = DeviceProperty.NQ_SELECT_ALL_MAC, query = "select this from DeviceProperty this where (lower(this.id.propertyKey)='wi-fi mac address')"),
		@NamedQuery(name = DeviceProperty.NQ_SELECT_ALL_MAC_BY_CUSTOMER, query = "select this from DeviceProperty this where this.device.deviceGroup.customer.customerId=:param1 and (lower(this.id.propertyKey)='wi-fi mac address')"),
		@NamedQuery(name = DeviceProperty.NQ_SELECT_BY_KEY_AND_LOWER_VALUE, query = "select this.device from DeviceProperty this where this.id.propertyKey=:param1 and this.value<:param2"),
		@NamedQuery(name = DeviceProperty.NQ_COUNT_BY_KEY_AND_VALUE, query = "select COUNT(this.device.deviceId) from DeviceProperty this where this.id.propertyKey=:param1 and this.value=:param2"),
		@NamedQuery(name = DeviceProperty.NQ_COUNT_BY_KEY_AND_VALUE_AND_CUSTOMER, query = "select COUNT(this.device.deviceId) from DeviceProperty this where this.id.propertyKey=:param1 and this.value=:param2 and this.device.deviceGroup.customer.customerId=:param3"),
		@NamedQuery(name = DeviceProperty.NQ_SELECT_ALL_BY_PROPKEY, query = "select this from DeviceProperty this where this.id.propertyKey=:param1"),
		@NamedQuery(name = DeviceProperty.NQ_COUNT_BY_KEY, query = "select COUNT(this.device.deviceId) from DeviceProperty this where this.id.propertyKey=:param1"),
		@NamedQuery(name = DeviceProperty.NQ_COUNT_BY_KEY_AND_CUSTOMER, query = "select COUNT(this.device.deviceId) from DeviceProperty this where this.id.propertyKey=:param1 and this.device.deviceGroup.customer.customerId=:param2"),
		@NamedQuery(name = DeviceProperty.NQ_SELECT_ALL_MAC_BY_NAC_STATE, query = "select this.value "
				+ "from DeviceProperty this where this.device.nacState in :param1 and (lower(this.id.propertyKey) like '%mac address%')"),
		@NamedQuery(name = DeviceProperty.NQ_SELECT_MAC_BY_NAC_STATE_AND_CUSTOMER, query = "select this.value from DeviceProperty this where this.device.nacState in :param1 and this.device.deviceGroup.customer.customerId in :param2 and (lower(this.id.propertyKey) like '%mac address%')"),
		@NamedQuery(name = DeviceProperty.NQ_SELECT_VALUE_BY_DEVICE_AND_KEY, query = "select this.value from DeviceProperty this "
				+ "where this.id.deviceId=:param1 and this.id.propertyKey=:param2"),
		@NamedQuery(name = DeviceProperty.NQ_SELECT_VALUE_BY_DEVICE_AND_CUSTOMER_AND_KEY, query = "select this.value from DeviceProperty this "
				+ "where this.id.deviceId=:deviceId and this.id.propertyKey=:propertyKey and this.device.deviceGroup.customer.customerId=:customerId") })

public class DeviceProperty extends Base {

	// Changing this breaks deserialization of instances serialized with the current value.
	private static final long serialVersionUID = -1714756294165238804L;

	/*
	 * Query to select all Wi-Fi MAC addresses.
	 */
	public static final String NQ_SELECT_ALL_MAC = "DeviceProperty.selectAllMac";

	/*
	 * Query to select all Wi-Fi MAC addresses by customer.
	 */
	public static final String NQ_SELECT_ALL_MAC_BY_CUSTOMER = "DeviceProperty.selectAllMacByCustomer";

	/*
	 * Query to select all deviceproperties by the propertykey
	 */
	public static final String NQ_SELECT_ALL_BY_PROPKEY = "DeviceProperty.selectAllByPropKey";

	/*
	 * Query to select all devices by specific property key whose property
	 * value is lower than the given one
	 */
	public static final String NQ_SELECT_BY_KEY_AND_LOWER_VALUE = "DeviceProperty.selectByKeyAndLowerValue";
	/*
	 * Query to select the number of all devices by specific property key and
	 * the value of the property
	 */
	public static final String NQ_COUNT_BY_KEY_AND_VALUE = "DeviceProperty.countByKeyAndValue";

	public static final String NQ_COUNT_BY_KEY_AND_VALUE_AND_CUSTOMER = "DeviceProperty.countByKeyAndValueAndCustomer";
	/*
	 * Query to select the number of all devices by specific property key
	 */

	public static final String NQ_COUNT_BY_KEY = "DeviceProperty.countByKey";

	public static final String NQ_COUNT_BY_KEY_AND_CUSTOMER = "DeviceProperty.countByKeyAndCustomer";

	/*
	 * Query to select all MAC addresses by NAC state.
	 */

	public static final String NQ_SELECT_ALL_MAC_BY_NAC_STATE = "DeviceProperty.selectAllMacByNacState";

	public static final String NQ_SELECT_MAC_BY_NAC_STATE_AND_CUSTOMER = "DeviceProperty.selectMacByNacStateAndCustomer";

	/*
	 * Query to select property value by deviceId and propertyKey
	 */

	public static final String NQ_SELECT_VALUE_BY_DEVICE_AND_KEY = "DeviceProperty.selectValueByDeviceAndKey";

	/*
	 * Query to select property value by deviceId, propertyKey and customerId
	 */

	public static final String NQ_SELECT_VALUE_BY_DEVICE_AND_CUSTOMER_AND_KEY = "DeviceProperty.selectValueByDeviceAndCustomerAndKey";

	// The composite key holds deviceId and propertyKey, so a device has at most one row per
	// property key.
	@EmbeddedId
	private DevicePropertyPK id;

	@Column(name = "value", nullable = true)
	private String value;

	/**
	 * The device object
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "deviceid", updatable = false)
	@MapsId("deviceId")
	private Device device;

	// Stored as the enum constant name, so renaming a DevicePropertyType constant makes existing
	// rows unreadable.
	@Enumerated(EnumType.STRING)
	@Column(name = "type")
	private DevicePropertyType type;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(final String value) {
		this.value = value;
	}

	/**
	 * @return the device
	 */
	public Device getDevice() {
		return device;
	}

	/**
	 * @param device
	 *            the device to set
	 */
	public void setDevice(final Device device) {
		this.device = device;
	}

	public String getPropertyKey() {
		// No key exists until setPropertyKey is called; null is returned then.
		if (id != null) {
			return id.getPropertyKey();
		}
		return null;
	}

	/**
	 * Sets the property key
	 * 
	 * @param propertyKey
	 */
	public void setPropertyKey(final String propertyKey) {
		// The key is created lazily so the property key can be set before the device. Its deviceId
		// is filled in later through @MapsId.
		if (id == null) {
			id = new DevicePropertyPK();
		}

		id.setPropertyKey(propertyKey);
	}

	/**
	 * @return the type
	 */
	public DevicePropertyType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(final DevicePropertyType type) {
		this.type = type;
	}

	/**
	 * Replaces the owns UpdateValue with the given one during preUpdate. <br />
	 * available in DeviceProperty to determine it during the possible remove
	 * or update of a device object
	 */
	@PreRemove
	@PreUpdate
	public void preUpdateDeviceProperty() {
		// Requires a non-null device, otherwise the callback throws and the flush fails. A device
		// that has never been updated has no updatedBy, so its insertedBy is used instead.
		if (device.getUpdatedBy() != null) {
			this.updatedBy = device.getUpdatedBy();
		} else {
			this.updatedBy = device.getInsertedBy();
		}
	}

	/**
	 * Replaces the owns InsertValue with the given one during PrePersist. <br>
	 * available in DeviceProperty to determine it during the possible remove or
	 * update of a device object even if the object was not updated yet.
	 */
	@PrePersist
	public void prePersistDevice() {
		// Same rule as the update callback: the inserter is taken from the owning device,
		// preferring updatedBy over insertedBy.
		if (device.getUpdatedBy() != null) {
			this.insertedBy = device.getUpdatedBy();
		} else {
			this.insertedBy = device.getInsertedBy();
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DeviceProperty [");
		if (id != null) {
			builder.append("id=");
			builder.append(id);
			builder.append(", ");
		}
		if (value != null) {
			builder.append("value=");
			builder.append(value);
			builder.append(", ");
		}
		if (type != null) {
			builder.append("type=");
			builder.append(type);
			builder.append(", ");
		}
		// Only the device id is printed, not the whole device object.
		if (device != null) {
			builder.append("deviceId=");
			builder.append(device.getDeviceId());
		}
		builder.append("]");
		return builder.toString();
	}

}
