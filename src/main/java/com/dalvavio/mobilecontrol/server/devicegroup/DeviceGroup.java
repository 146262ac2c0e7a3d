/*
 * Maps a customer's device group to the devicegroup table. Each group has an eager link to its
 * owning customer, a lazy inverse list of its devices, and two optional compliance criteria sets.
 * Every named query filters by customer id, so one customer never sees another's groups. The
 * customer id is bound as param2 when the first parameter is the group id or name, and as param1
 * otherwise. The version and audit columns come from Base.
 */
package com.dalvavio.mobilecontrol.server.devicegroup;

import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.jpa.Base;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A named group of a customer's devices. The group decides which compliance rules apply to its
 * corporate and to its employee devices. Names are unique per customer.
 */
@Entity
@Table(name = "devicegroup")
@NamedQueries({
	// A group id that belongs to another customer gives an empty result, so callers cannot tell it
	// from a missing id.
	@NamedQuery(name = DeviceGroup.NQ_GET, query = "select this from DeviceGroup this where this.deviceGroupId=:param1 and this.customer.customerId=:param2"),
	@NamedQuery(name = DeviceGroup.NQ_SELECT_BY_NAME, query = "select this from DeviceGroup this where this.name=:param1 and this.customer.customerId=:param2"),
	@NamedQuery(name = DeviceGroup.NQ_SELECT_ALL, query = "select this from DeviceGroup this where this.customer.customerId=:param1 order by this.name asc"),
	@NamedQuery(name = DeviceGroup.NQ_COUNT, query = "select count(this.deviceGroupId) from DeviceGroup this where this.customer.customerId=:param1")
})
public class DeviceGroup extends Base {

	private static final long serialVersionUID = 3958072815377024361L;

	public static final String NQ_GET = "DeviceGroup.get";
	public static final String NQ_SELECT_BY_NAME = "DeviceGroup.selectByName";
	public static final String NQ_SELECT_ALL = "DeviceGroup.selectAll";
	public static final String NQ_COUNT = "DeviceGroup.count";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "devicegroupid")
	private Long deviceGroupId;

	// Written on insert only; setting another customer later does not change the stored owner.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false, updatable = false)
	private Customer customer;

	// Bean validation rejects a null name or one longer than 255 characters when the group is
	// persisted or updated.
	@Column(name = "name", nullable = false)
	@NotNull
	@Size(max = 255)
	private String name;

	// Inverse side: Device.deviceGroup owns the devicegroupid column, so adding to or removing
	// from this list writes nothing. The list loads on first access and needs an open persistence
	// context at that point.
	@OneToMany(mappedBy = "deviceGroup", fetch = FetchType.LAZY)
	private List<Device> devices;

	// Either set may be null, which means no criteria set is linked for that kind of device.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "corporatecompliancecriteriasetid", nullable = true)
	private ComplianceCriteriaSet corporateComplianceCriteriaSet;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "employeecompliancecriteriasetid", nullable = true)
	private ComplianceCriteriaSet employeeComplianceCriteriaSet;

	public Long getDeviceGroupId() {
		return deviceGroupId;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Returns the lazy field itself, so iterating it triggers the load.
	public List<Device> getDevices() {
		return devices;
	}

	public void setCorporateComplianceCriteriaSet(ComplianceCriteriaSet corporateComplianceCriteriaSet) {
		this.corporateComplianceCriteriaSet = corporateComplianceCriteriaSet;
	}

	public void setEmployeeComplianceCriteriaSet(ComplianceCriteriaSet employeeComplianceCriteriaSet) {
		this.employeeComplianceCriteriaSet = employeeComplianceCriteriaSet;
	}

	// Names the customer by id only, so the lazy devices are never loaded for a log line.
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DeviceGroup [deviceGroupId=").append(deviceGroupId);
		builder.append(", name=").append(name);
		if (customer != null) {
			builder.append(", customerId=").append(customer.getCustomerId());
		}
		builder.append(", ").append(super.toString()).append("]");
		return builder.toString();
	}
}
