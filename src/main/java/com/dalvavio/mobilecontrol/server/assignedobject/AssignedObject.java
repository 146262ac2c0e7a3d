/*
 * Links a device to a managed object of a given type and tracks, per component, the active
 * revision and the error state of that link. The per-component entries are child rows in a map
 * keyed by component. Cascade means they are persisted with this entity, and orphan removal means
 * an entry removed from the map is deleted. Entries are created or updated through
 * setActiveRevision, which also sets each child's back reference and component key so that its
 * composite key can be derived.
 */
package com.dalvavio.mobilecontrol.server.assignedobject;

import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table (name = "assignedobject")
@NamedQueries(value = {
})
public class AssignedObject extends Base {

	private static final long serialVersionUID = -3822623141075102088L;

	// Generated by the database on insert, so it is null for a new entity; there is no setter
	// here.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "assignedobjectid")
	private Long assignedObjectId;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "deviceid", nullable = false)
	private Device device;
	
	@Basic
	@Column (name = "managedobjecttype", nullable = false)
	@Enumerated(EnumType.STRING)
	protected ManagedObjectType managedObjectType;

	// the managed object that should be assigned
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "managedobjectid", nullable = true)
	private ManagedObject assigned;

	// active revision and error state per component
	@OneToMany(mappedBy = "assignedObject", fetch = FetchType.EAGER, orphanRemoval = true, cascade = CascadeType.ALL)
	@MapKeyColumn(name = "component")
	private Map<String, ActiveAssignedObject> activeAssignedObjects;
	
	@Transient
	public void setActiveRevision(
		final String component,
		final ManagedObjectRevision activeRevision
	) {
		// Uses NO_ERROR, which meets the non-null error column.
		this.setActiveRevision(component, activeRevision, ActiveAssignedObjectError.NO_ERROR);
	}

	@Transient
	public void setActiveRevision(
			final String component,
			final ManagedObjectRevision activeRevision,
			final ActiveAssignedObjectError error
		) {
		// The map can be null on a new entity or after setActiveAssignedObjects(null), so it is
		// created here on first use.
		if (this.activeAssignedObjects == null) {
			this.activeAssignedObjects = new HashMap<String, ActiveAssignedObject>();
		}

		ActiveAssignedObject active = this.activeAssignedObjects.get(component);
		// For a new entry, the back reference and component must be set so @MapsId and the map key
		// can build the child's composite key.
		if (active == null) {
			active = new ActiveAssignedObject();
			active.setAssignedObject(this);
			active.setComponent(component);
			active.setActive(activeRevision);
			active.setError(error);
			this.activeAssignedObjects.put(component, active);
		}
		
		// Runs for new and existing entries alike, so an existing entry gets overwritten. For
		// example, ("c", r1) followed by ("c", r2, LDAP_LOOKUP) leaves a single "c" entry holding
		// r2 and LDAP_LOOKUP.
		active.setActive(activeRevision);
		active.setError(error);
	}

	public Map<String, ActiveAssignedObject> getActiveAssignedObjects() {
		return this.activeAssignedObjects;
	}

	public void setActiveAssignedObjects(final Map<String, ActiveAssignedObject> activeAssignedObjects) {
		this.activeAssignedObjects = activeAssignedObjects;
	}

	public Device getDevice() {
		return this.device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public ManagedObject getAssigned() {
		return this.assigned;
	}

	public void setAssigned(ManagedObject assigned) {
		this.assigned = assigned;
	}

	public Long getAssignedObjectId() {
		return this.assignedObjectId;
	}

	public ManagedObjectType getManagedObjectType() {
		return this.managedObjectType;
	}

	public void setManagedObjectType(ManagedObjectType managedObjectType) {
		this.managedObjectType = managedObjectType;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("AssignedObject [");
		if (this.assignedObjectId != null) {
			builder.append("assignedObjectId=");
			builder.append(this.assignedObjectId);
			builder.append(", ");
		}
		if (this.device != null) {
			builder.append("deviceId=");
			builder.append(this.device.getDeviceId());
			builder.append(", ");
		}
		if (this.assigned != null) {
			builder.append("assignedManagedObjectId=");
			builder.append(this.assigned.getManagedObjectId());
			builder.append(", ");
		}
		// Prints only the number of per-component entries, not the entries themselves.
		if (this.activeAssignedObjects != null) {
			builder.append("activeAssignedObjectsSize=");
			builder.append(this.activeAssignedObjects.size());
			builder.append(", ");
		}
		if (this.managedObjectType != null) {
			builder.append("managedObjectType=");
			builder.append(this.managedObjectType);
			builder.append(", ");
		}
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
}
