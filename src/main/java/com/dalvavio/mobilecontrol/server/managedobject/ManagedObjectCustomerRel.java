/*
 * Maps one row of managedobjectcustomerrel with only its composite id and no other columns. It
 * does not extend Base, so these rows have no version or audit columns and no optimistic locking.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A row of the join table behind {@link ManagedObject#getAssignedCustomers()}: the customers that
 * may use an object. Mapped as an entity so that the per-customer queries can select from it; rows
 * are written through the object's customer list.
 */
@Entity
@Table(name = "managedobjectcustomerrel")
public class ManagedObjectCustomerRel implements Serializable {

	private static final long serialVersionUID = -6402207412361930316L;

	@EmbeddedId
	private ManagedObjectCustomerRelPK id;

	public ManagedObjectCustomerRelPK getId() {
		return id;
	}

	public void setId(ManagedObjectCustomerRelPK id) {
		this.id = id;
	}
}
