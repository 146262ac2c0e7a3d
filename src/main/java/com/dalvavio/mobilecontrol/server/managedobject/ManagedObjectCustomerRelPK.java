/*
 * Composite key that pairs a managed object id with a customer id. The named queries of the
 * profile, document and property entities read rel.id.customerID from it to find the objects a
 * customer may see.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a {@link ManagedObjectCustomerRel}: the object and the customer.
 */
@Embeddable
public class ManagedObjectCustomerRelPK implements Serializable {

	private static final long serialVersionUID = 8143853311906154224L;

	@Column(name = "managedobjectid")
	private Long managedObjectId;

	@Column(name = "customerid")
	private Long customerID;

	public Long getManagedObjectId() {
		return managedObjectId;
	}

	public void setManagedObjectId(Long managedObjectId) {
		this.managedObjectId = managedObjectId;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	/**
	 * Hashes the same two fields that equals compares, so equal keys always give the same hash;
	 * null ids are allowed.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(managedObjectId, customerID);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing classes instead of using instanceof means a subclass instance never equals
		// this key.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ManagedObjectCustomerRelPK other = (ManagedObjectCustomerRelPK) obj;
		return Objects.equals(managedObjectId, other.managedObjectId) && Objects.equals(customerID, other.customerID);
	}
}
