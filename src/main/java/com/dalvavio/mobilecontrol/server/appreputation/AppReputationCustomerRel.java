/*
 * Maps the reputation-to-customer join table for reading. Each row is identified only by its
 * embedded two-column key, and no other columns are mapped.
 */
package com.dalvavio.mobilecontrol.server.appreputation;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A row of the join table behind the assigned customers of an {@link AppReputation}. Mapped as an
 * entity so that the per-customer queries can select from it; rows are written through the
 * reputation's customer list.
 */
@Entity
@Table(name = "appreputationcustomerrel")
public class AppReputationCustomerRel implements Serializable {

	private static final long serialVersionUID = 3504126311349525262L;

	/**
	 * The whole row is the key, so the persistence context holds at most one entity per pair of
	 * ids.
	 */
	@EmbeddedId
	private AppReputationCustomerRelPK id;

	public AppReputationCustomerRelPK getId() {
		return id;
	}

	public void setId(AppReputationCustomerRelPK id) {
		this.id = id;
	}
}
