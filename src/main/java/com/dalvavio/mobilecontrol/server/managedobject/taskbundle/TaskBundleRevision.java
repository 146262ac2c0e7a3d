/*
 * Revision entity for task bundles; it adds no columns of its own but records the acting user.
 */
package com.dalvavio.mobilecontrol.server.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Snapshot of a task bundle. Discriminator 4 matches the bundle entity.
 */
@Entity
@Table(name = "taskbundlerevision")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_TASKBUNDLE)
public class TaskBundleRevision extends ManagedObjectRevision {

	private static final long serialVersionUID = 7393357512373312856L;

	public TaskBundleRevision() {
	}

	/**
	 * @param insertedBy the user the revision is recorded for
	 */
	public TaskBundleRevision(TaskBundle taskBundle, String insertedBy) {
		super(taskBundle);
		// insertedBy is declared neither here nor in ManagedObjectRevision, so it is inherited
		// from Base; setting it marks the revision with the given user.
		this.insertedBy = insertedBy;
	}

	@Override
	public String toString() {
		return "TaskBundleRevision [" + super.toString() + "]";
	}
}
