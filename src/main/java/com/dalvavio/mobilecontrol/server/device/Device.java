/*
 * Maps a managed device to the device table. Each device links eagerly to its OS, its device group
 * and an optional user, and keeps a network access state stored by name. The named queries count
 * devices per customer by following deviceGroup.customer; the _ALL variants count across all
 * customers. Counts of all devices, of devices with a user and of distinct users combine into the
 * license figures.
 */
package com.dalvavio.mobilecontrol.server.device;

import com.dalvavio.mobilecontrol.server.core.user.User;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.os.Os;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A managed device. It belongs to a customer through its device group, runs one OS and may be
 * assigned to a user. The license counts take one license per user, plus one per device without a
 * user.
 */
@Entity
@Table(name = "device")
@NamedQueries({
	// NQ_COUNT binds the customer as param1, while the other two per-customer counts bind it as
	// customerId. A caller must use the matching parameter name for each query.
	@NamedQuery(name = Device.NQ_COUNT, query = "select count(this.deviceId) from Device this where this.deviceGroup.customer.customerId=:param1"),
	@NamedQuery(name = Device.NQ_COUNT_ASSIGNED_TO_USER, query = "select count(this.deviceId) from Device this "
			+ "where this.deviceGroup.customer.customerId=:customerId and this.user is not null"),
	@NamedQuery(name = Device.NQ_COUNT_DISTINCT_USERS, query = "select count(distinct this.user) from Device this "
			+ "where this.deviceGroup.customer.customerId=:customerId"),
	@NamedQuery(name = Device.NQ_COUNT_ALL, query = "select count(this.deviceId) from Device this"),
	@NamedQuery(name = Device.NQ_COUNT_ASSIGNED_TO_USER_ALL, query = "select count(this.deviceId) from Device this where this.user is not null"),
	@NamedQuery(name = Device.NQ_COUNT_DISTINCT_USERS_ALL, query = "select count(distinct this.user) from Device this")
})
public class Device extends Base {

	private static final long serialVersionUID = -5530419829133393573L;

	public static final String NQ_COUNT = "Device.count";
	public static final String NQ_COUNT_ASSIGNED_TO_USER = "Device.countAssignedToUser";
	public static final String NQ_COUNT_DISTINCT_USERS = "Device.countDistinctUsers";
	public static final String NQ_COUNT_ALL = "Device.countAll";
	public static final String NQ_COUNT_ASSIGNED_TO_USER_ALL = "Device.countAssignedToUserAll";
	public static final String NQ_COUNT_DISTINCT_USERS_ALL = "Device.countDistinctUsersAll";

	// Null until the insert is flushed, because the database generates the value.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "deviceid")
	private Long deviceId;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "osid")
	private Os os;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "devicegroupid")
	private DeviceGroup deviceGroup;

	// Nullable: a device without a user takes a license of its own in the counts above.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "userid", nullable = true)
	private User user;

	// Stored as the constant's name, so renaming a NACState constant leaves old rows unreadable.
	@Enumerated(EnumType.STRING)
	@Column(name = "nacstate")
	private NACState nacState;

	public Long getDeviceId() {
		return deviceId;
	}

	public Os getOs() {
		return os;
	}

	public void setOs(Os os) {
		this.os = os;
	}

	public DeviceGroup getDeviceGroup() {
		return deviceGroup;
	}

	public void setDeviceGroup(DeviceGroup deviceGroup) {
		this.deviceGroup = deviceGroup;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	// The group and the user appear by id only.
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Device [deviceId=").append(deviceId);
		builder.append(", os=").append(os);
		// deviceGroup and user may be null, so each is printed only when present; calling
		// getDeviceGroupId or getUserId on a null one would throw.
		if (deviceGroup != null) {
			builder.append(", deviceGroupId=").append(deviceGroup.getDeviceGroupId());
		}
		if (user != null) {
			builder.append(", userId=").append(user.getUserId());
		}
		if (nacState != null) {
			builder.append(", nacState=").append(nacState);
		}
		builder.append(", ").append(super.toString()).append("]");
		return builder.toString();
	}
}
