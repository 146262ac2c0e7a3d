/*
 * Records, for one assigned object and one component, which managed object revision is active
 * there and the error state of applying it. The composite key holds the component string and the
 * assigned object's id. Through @MapsId, the id part is copied from the assignedObject
 * association, so a complete key needs both setComponent and setAssignedObject. The two named
 * queries return rows that have an active revision, either as whole entities or as just their
 * revision ids.
 */
package com.dalvavio.mobilecontrol.server.assignedobject;

import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The active revision of an assigned object for one component, identified by
 * the assigned object id and the component.
 */
@Entity
@Table (name = "activeassignedobject")
@NamedQueries(value = {
	@NamedQuery(name = ActiveAssignedObject.NQ_SELECT_ALL_WHERE_ACTIVE_NOT_NULL,     query = "SELECT this FROM ActiveAssignedObject this WHERE this.active is not null"),
	@NamedQuery(name = ActiveAssignedObject.NQ_LIST_REVISION_IDS_WHERE_ACTIVE_IS_NOT_NULL, query = "select this.active.managedObjectRevisionId from ActiveAssignedObject this where this.active IS NOT NULL")
})
public class ActiveAssignedObject extends Base {

	private static final long serialVersionUID = -7649339777774917414L;
	public final static String NQ_SELECT_ALL_WHERE_ACTIVE_NOT_NULL = "ActiveAssignedObject.NQ_SELECT_ALL_WHERE_ACTIVE_NOT_NULL";
	public final static String NQ_LIST_REVISION_IDS_WHERE_ACTIVE_IS_NOT_NULL = "ActiveAssignedObject.NQ_LIST_REVISION_IDS_WHERE_ACTIVE_IS_NOT_NULL";
	
	@EmbeddedId
	private ActiveAssignedObjectPK id;

	// @MapsId fills the key's assignedObjectId from this association, and updatable=false keeps a
	// row tied to the assigned object it was inserted with.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "assignedobjectid", updatable = false)
	@MapsId(value = "assignedObjectId")
	private AssignedObject assignedObject;

	// May be null; rows without an active revision are left out by both named queries.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "managedobjectrevisionid", nullable = true)
	private ManagedObjectRevision active;
	
	// Stored as the constant's name and must not be null, so an error value has to be set before
	// persisting; AssignedObject.setActiveRevision defaults it to NO_ERROR.
	@Basic
	@Column(name = "error", nullable = false)
	@Enumerated(EnumType.STRING)
	private ActiveAssignedObjectError error;
	
	@Transient
	public void setComponent(final String componentId) {
		// Creates the key on demand so the component can be set before any key exists; the
		// assigned object id part is left for @MapsId to fill.
		if (this.id == null) {
			this.id = new ActiveAssignedObjectPK();
		}
		
		this.id.setComponent(componentId);
	}
	
	@Transient
	public String getComponent() {
		// Returns null when no key has been created yet.
		return this.id == null ? null : this.id.getComponent();
	}

	public AssignedObject getAssignedObject() {
		return this.assignedObject;
	}

	public void setAssignedObject(final AssignedObject assignedObject) {
		this.assignedObject = assignedObject;
	}

	public ManagedObjectRevision getActive() {
		return this.active;
	}

	public void setActive(final ManagedObjectRevision active) {
		this.active = active;
	}

	public ActiveAssignedObjectPK getId() {
		return this.id;
	}

	public void setId(final ActiveAssignedObjectPK id) {
		this.id = id;
	}

	public ActiveAssignedObjectError getError() {
		return this.error;
	}

	public void setError(final ActiveAssignedObjectError error) {
		this.error = error;
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ActiveAssignedObject [");
		if (this.id != null) {
			builder.append("id=");
			builder.append(this.id);
			builder.append(", ");
		}
		if (this.active != null) {
			builder.append("activeRevisionId=");
			// Prints only the revision's id, not the whole revision.
			builder.append(this.active.getManagedObjectRevisionId());
			builder.append(", ");
		}
		if (this.error != null) {
			builder.append("error=");
			builder.append(this.error);
		}
		// Base's text follows the error directly, without a separator.
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
}
