/*
 * Base entity for the revision history of managed objects, using joined inheritance. The shared
 * columns live in managedobjectrevision, and each subclass adds its own table, chosen by the
 * integer discriminator. A subclass constructor passes the live object to the copying constructor,
 * which records its id and OS list; the action is set afterwards through setRevisionAction. The OS
 * list is a many-to-many through managedobjectrevisionosrel.
 */
package com.dalvavio.mobilecontrol.server.managedobject.revision;

import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.os.Os;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * A snapshot of a managed object, written each time the object is created, updated or deleted.
 * Each object type has its own subclass with the same discriminator value as the object type.
 * managedObjectId is a plain number, so revisions stay when their object is deleted.
 */
@Entity
@Table(name = "managedobjectrevision")
@DiscriminatorColumn(name = "discriminator", discriminatorType = DiscriminatorType.INTEGER)
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class ManagedObjectRevision extends Base {

	private static final long serialVersionUID = -3129446567893245217L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "managedobjectrevisionid")
	protected Long managedObjectRevisionId;

	@Column(name = "managedobjectid")
	protected Long managedObjectId;

	/**
	 * Stored by name, so renaming a RevisionAction constant breaks rows that are already written.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "revisionaction")
	protected RevisionAction revisionAction;

	@ManyToMany(fetch = FetchType.LAZY, targetEntity = Os.class)
	@JoinTable(name = "managedobjectrevisionosrel",
			joinColumns = @JoinColumn(name = "managedobjectrevisionid", referencedColumnName = "managedobjectrevisionid"),
			inverseJoinColumns = @JoinColumn(name = "osid", referencedColumnName = "osid"))
	@OrderBy("version ASC")
	protected List<Os> oss;

	public ManagedObjectRevision() {
	}

	/**
	 * Takes the object's id and a copy of its OS list, so later changes of the object's list do
	 * not change the revision.
	 */
	public ManagedObjectRevision(ManagedObject managedObject) {
		this.managedObjectId = managedObject.getManagedObjectId();
		// An object without an OS list leaves oss null rather than empty.
		if (managedObject.getOss() != null) {
			this.oss = new ArrayList<Os>(managedObject.getOss());
		}
	}

	public Long getManagedObjectRevisionId() {
		return managedObjectRevisionId;
	}

	public Long getManagedObjectId() {
		return managedObjectId;
	}

	public void setManagedObjectId(Long managedObjectId) {
		this.managedObjectId = managedObjectId;
	}

	public RevisionAction getRevisionAction() {
		return revisionAction;
	}

	public void setRevisionAction(RevisionAction revisionAction) {
		this.revisionAction = revisionAction;
	}

	/**
	 * Returns the stored list itself, so changes made through it change the revision.
	 */
	public List<Os> getOss() {
		return oss;
	}

	public void setOss(List<Os> oss) {
		this.oss = oss;
	}

	// Subclasses append their own fields right after this, so it ends with ", ".
	@Override
	public String toString() {
		// managedObjectRevisionId prints as null until the revision is inserted, because IDENTITY
		// generation assigns it on insert.
		final StringBuilder builder = new StringBuilder();
		builder.append("ManagedObjectRevision [managedObjectRevisionId=").append(managedObjectRevisionId);
		builder.append(", managedObjectId=").append(managedObjectId);
		builder.append(", revisionAction=").append(revisionAction);
		// Base's own text sits inside the brackets, before the trailing comma.
		builder.append(", ").append(super.toString()).append("], ");
		return builder.toString();
	}
}
