/*
 * Embeddable key combining a component string with an assigned object id. equals, hashCode and
 * toString all use both fields in the same order.
 */
package com.dalvavio.mobilecontrol.server.assignedobject;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of an {@link ActiveAssignedObject}: the assigned object and the component the revision is
 * active on.
 */
@Embeddable
public class ActiveAssignedObjectPK implements Serializable {

	private static final long serialVersionUID = 5634466290131563702L;

	@Column(name = "component")
	private String component;

	@Column(name = "assignedobjectid")
	private Long assignedObjectId;

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public Long getAssignedObjectId() {
		return assignedObjectId;
	}

	@Override
	public int hashCode() {
		// Null parts are allowed. Objects.hash and Objects.equals both treat two nulls as equal,
		// so two fresh keys match each other.
		return Objects.hash(component, assignedObjectId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			// The getClass comparison makes a key equal only to keys of exactly this class.
			return false;
		}
		ActiveAssignedObjectPK other = (ActiveAssignedObjectPK) obj;
		return Objects.equals(component, other.component) && Objects.equals(assignedObjectId, other.assignedObjectId);
	}

	@Override
	public String toString() {
		return "ActiveAssignedObjectPK [component=" + component + ", assignedObjectId=" + assignedObjectId + "]";
	}
}
