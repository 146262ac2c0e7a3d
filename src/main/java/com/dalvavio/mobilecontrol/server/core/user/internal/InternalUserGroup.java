/*
 * Maps a customer-owned group of internal users to the internalusergroup table. Each of its named
 * queries filters by customer id, so one customer never reads another's groups. Callers bind the
 * group id or name as param1 and the customer id as param2; the list query takes only the customer
 * as param1 and sorts by name. The version and audit columns come from Base.
 */
package com.dalvavio.mobilecontrol.server.core.user.internal;

import com.dalvavio.mobilecontrol.server.customer.Customer;
import com.dalvavio.mobilecontrol.server.jpa.Base;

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
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * A named group of a customer's internal users (used for self service portal groups). Names are
 * unique per customer.
 */
@Entity
@Table(name = "internalusergroup")
@NamedQueries({
	// NQ_GET returns no row when the id exists but belongs to another customer, so a caller sees a
	// foreign id the same way as a missing one.
	@NamedQuery(name = InternalUserGroup.NQ_GET, query = "select this from InternalUserGroup this where this.internalUserGroupId=:param1 and this.customer.customerId=:param2"),
	@NamedQuery(name = InternalUserGroup.NQ_SELECT_ALL, query = "select this from InternalUserGroup this where this.customer.customerId=:param1 order by this.name asc"),
	@NamedQuery(name = InternalUserGroup.NQ_SELECT_BY_NAME, query = "select this from InternalUserGroup this where this.name=:param1 and this.customer.customerId=:param2")
})
public class InternalUserGroup extends Base {

	private static final long serialVersionUID = 1750468563046617120L;

	public static final String NQ_GET = "InternalUserGroup.get";
	public static final String NQ_SELECT_ALL = "InternalUserGroup.selectAll";
	public static final String NQ_SELECT_BY_NAME = "InternalUserGroup.selectByName";

	// IDENTITY means the database assigns the id, so it stays null until the insert is flushed.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "internalusergroupid")
	private Long internalUserGroupId;

	// Not updatable: the customer is written on insert only, and setting another customer later
	// does not move the stored group.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false, updatable = false)
	private Customer customer;

	// Bean validation rejects a null name or one longer than 255 characters when the entity is
	// persisted or updated.
	@Column(name = "name", nullable = false)
	@NotNull
	@Size(max = 255)
	private String name;

	public Long getInternalUserGroupId() {
		return internalUserGroupId;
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

	@Override
	public String toString() {
		return "InternalUserGroup [internalUserGroupId=" + internalUserGroupId + ", name=" + name + ", " + super.toString() + "]";
	}
}
