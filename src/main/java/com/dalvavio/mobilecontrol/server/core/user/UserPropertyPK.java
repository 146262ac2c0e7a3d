/*
 * Composite key of a user property, pairing a user id with a property key. Used as an embedded id,
 * it compares and hashes by value, so equal keys find the same managed row and the same hash
 * bucket.
 */
package com.dalvavio.mobilecontrol.server.core.user;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a user property: the user and the property key.
 */
@Embeddable
public class UserPropertyPK implements Serializable {

	private static final long serialVersionUID = -7045383001906404736L;

	@Column(name = "userid")
	private Long userId;

	@Column(name = "propertykey")
	private String propertyKey;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	@Override
	public int hashCode() {
		return Objects.hash(userId, propertyKey);
	}

	@Override
	public boolean equals(Object obj) {
		// Two keys are equal when both fields match, and a null field matches only null.
		if (this == obj) {
			return true;
		}
		// The exact class must match, so an instance of a subclass never equals a plain key.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		UserPropertyPK other = (UserPropertyPK) obj;
		return Objects.equals(userId, other.userId) && Objects.equals(propertyKey, other.propertyKey);
	}
}
