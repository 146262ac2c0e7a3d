/*
 * JPA entity for a set of compliance rules owned by one customer. It has a generated id and a
 * customer link that stays fixed once written. toString appends the Base part after the id.
 */
package com.dalvavio.mobilecontrol.server.compliance;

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
 * A customer's set of compliance rules; device groups use one for corporate and one for employee
 * devices.
 */
@Entity
@Table(name = "compliancecriteriaset")
public class ComplianceCriteriaSet extends Base {

	private static final long serialVersionUID = -1528340853478310461L;

	/**
	 * Null until the insert, when the database assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "compliancecriteriasetid")
	private Long complianceCriteriaSetId;

	/**
	 * updatable = false, so calling setCustomer after the insert changes the object, but updates
	 * leave the customerid column as it was.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false, updatable = false)
	private Customer customer;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	@Override
	public String toString() {
		return "ComplianceCriteriaSet [complianceCriteriaSetId=" + complianceCriteriaSetId + ", " + super.toString() + "]";
	}
}
