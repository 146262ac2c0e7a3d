/*
 * Composite key of a managed object property, made of the object id and the property key. equals
 * and hashCode cover both fields, so keys are compared by value.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a managed object property: the object and the property key.
 */
@Embeddable
public class ManagedObjectPropertyPK implements Serializable {

	private static final long serialVersionUID = 2409618150472371902L;

	@Column(name = "managedobjectid")
	private Long managedObjectId;

	@Column(name = "propertykey")
	private String propertyKey;

	public Long getManagedObjectId() {
		return managedObjectId;
	}

	public void setManagedObjectId(Long managedObjectId) {
		this.managedObjectId = managedObjectId;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	@Override
	public int hashCode() {
		return Objects.hash(managedObjectId, propertyKey);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing classes rather than using instanceof keeps a subclass from equalling this key;
		// Objects.equals lets two null fields match.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ManagedObjectPropertyPK other = (ManagedObjectPropertyPK) obj;
		return Objects.equals(managedObjectId, other.managedObjectId) && Objects.equals(propertyKey, other.propertyKey);
	}

	@Override
	public String toString() {
		return "ManagedObjectPropertyPK [managedObjectId=" + managedObjectId + ", propertyKey=" + propertyKey + "]";
	}
}
