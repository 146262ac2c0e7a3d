/*
 * Entity for a user row that is tied to exactly one customer, with an id generated by the
 * database.
 */
package com.dalvavio.mobilecontrol.server.mdmuser;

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
import javax.persistence.Table;

/**
 * An administrator account of a customer.
 */
@Entity
@Table(name = "mdm_user")
public class MdmUser extends Base {

	private static final long serialVersionUID = 5187706389014316093L;

	/**
	 * Assigned by the database on insert; there is no setter.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "mdmuserid")
	private Long mdmUserId;

	/**
	 * A non-null join column, so the customer must be set before insert; EAGER loads the customer
	 * whenever the user is loaded.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false)
	private Customer customer;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
