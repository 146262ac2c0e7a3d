/*
 * Composite key of a customer property: customer id plus property key, embedded as the id of
 * CustomerProperty. It compares, hashes and prints by value, so equal keys resolve to the same
 * managed row.
 */
package com.dalvavio.mobilecontrol.server.customer;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a customer property: the customer and the property key.
 */
@Embeddable
public class CustomerPropertyPK implements Serializable {

	private static final long serialVersionUID = 6180469287036021325L;

	@Column(name = "customerid")
	private Long customerId;

	@Column(name = "propertykey")
	private String propertyKey;

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts null fields, so a half-filled key still hashes. The result changes
		// when either field is set, so a key held in a hash set or map should not be altered.
		return Objects.hash(customerId, propertyKey);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CustomerPropertyPK other = (CustomerPropertyPK) obj;
		return Objects.equals(customerId, other.customerId) && Objects.equals(propertyKey, other.propertyKey);
	}

	@Override
	public String toString() {
		return "CustomerPropertyPK [customerId=" + customerId + ", propertyKey=" + propertyKey + "]";
	}
}
