/*
 * Embeddable two-column key pairing an app reputation id with a customer id. Value equality over
 * both ids lets JPA and hash collections match keys that were built separately.
 */
package com.dalvavio.mobilecontrol.server.appreputation;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of an {@link AppReputationCustomerRel}: the app reputation and the customer.
 */
@Embeddable
public class AppReputationCustomerRelPK implements Serializable {

	private static final long serialVersionUID = -1849301862570231467L;

	/**
	 * Wrapper Long, so a new key has null ids until both setters are called.
	 */
	@Column(name = "appreputationid")
	private Long appReputationId;

	@Column(name = "customerid")
	private Long customerID;

	public Long getAppReputationId() {
		return appReputationId;
	}

	public void setAppReputationId(Long appReputationId) {
		this.appReputationId = appReputationId;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	@Override
	public int hashCode() {
		return Objects.hash(appReputationId, customerID);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Class equality rather than instanceof, so an instance of a subclass is never equal to a
		// plain key.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AppReputationCustomerRelPK other = (AppReputationCustomerRelPK) obj;
		return Objects.equals(appReputationId, other.appReputationId) && Objects.equals(customerID, other.customerID);
	}
}
