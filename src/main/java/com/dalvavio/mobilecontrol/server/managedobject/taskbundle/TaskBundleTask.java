/*
 * Entity for one step inside a task bundle, with a generated id in its own table. Each task
 * belongs to exactly one bundle, fixed when it is inserted, and may point at one managed object.
 * The position column fixes its place in the bundle, and the transition type names the action.
 */
package com.dalvavio.mobilecontrol.server.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.jpa.Base;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.transition.TransitionType;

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
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * One step of a task bundle, run in position order: a transition of the given type, on the
 * managed object it names, if any.
 */
@Entity
@Table(name = "taskbundletask")
public class TaskBundleTask extends Base {

	private static final long serialVersionUID = 1306018532616580263L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "taskbundletaskid")
	private Long taskBundleTaskId;

	/**
	 * Required and not updatable, so a task cannot move to another bundle after insert; EAGER
	 * loads the bundle together with the task.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "taskbundleid", nullable = false, updatable = false)
	private TaskBundle taskBundle;

	/**
	 * Nullable, so a step can exist without an object.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "managedobjectid", nullable = true)
	private ManagedObject managedObject;

	/**
	 * A non-null column, so every task needs a position before it is inserted.
	 */
	@Column(name = "position", nullable = false)
	private Integer position;

	@Column(name = "name")
	@Size(max = 255)
	private String name;

	/**
	 * Stored by the TransitionType constant name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "transitiontype")
	private TransitionType transitionType;

	public void setTaskBundle(TaskBundle taskBundle) {
		this.taskBundle = taskBundle;
	}

	public ManagedObject getManagedObject() {
		return managedObject;
	}

	public void setManagedObject(ManagedObject managedObject) {
		this.managedObject = managedObject;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// The bundle and the object appear by id only, so the bundle's toString does not recurse.
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("TaskBundleTask [taskBundleTaskId=").append(taskBundleTaskId);
		sb.append(", position=").append(position).append(", name=").append(name);
		sb.append(", transitionType=").append(transitionType);
		// Printed by id only, and left out when no object is linked.
		if (managedObject != null) {
			sb.append(", managedObjectId=").append(managedObject.getManagedObjectId());
		}
		sb.append("]");
		return sb.toString();
	}
}
