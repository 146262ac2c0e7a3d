/*
 * Shared superclass of the entities; its fields map into each subclass's own table, giving
 * version-based optimistic locking and audit columns. The provider calls prePersistBase before an
 * insert and preUpdateBase before an update. preUpdateBase asks the overridable
 * isSetUpdateDateInPreUpdatePhase whether to stamp the date. insertedBy and updatedBy are set only
 * through their setters.
 */
package com.dalvavio.mobilecontrol.server.jpa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.Size;

/**
 * Columns every entity shares: the version (tan), when the row was inserted and last updated, and
 * by whom. A new row gets its insert date when it is persisted, unless one was set before; an
 * update stamps the update date unless {@link #isSetUpdateDateInPreUpdatePhase()} says no.
 */
@MappedSuperclass
public abstract class Base implements Serializable {

	private static final long serialVersionUID = -2893154390763108375L;

	// Incremented by the provider on every update, so a stale copy fails on merge or flush.
	@Version
	@Column(name = "tan", nullable = false)
	protected Long tan;

	/**
	 * Null on a new entity until prePersistBase runs, unless it was set earlier.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "insertdate")
	protected Date insertDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "updatedate")
	protected Date updateDate;

	@Column(name = "insertedby")
	@Size(max = 255)
	protected String insertedBy;

	@Column(name = "updatedby")
	@Size(max = 255)
	protected String updatedBy;

	/**
	 * Runs before the first insert. A date set beforehand is kept, so only an unset date becomes
	 * now.
	 */
	@PrePersist
	protected void prePersistBase() {
		if (insertDate == null) {
			insertDate = new Date();
		}
	}

	/**
	 * Runs only when the provider finds changed state at flush, so an unchanged entity gets no new
	 * update date.
	 */
	@PreUpdate
	protected void preUpdateBase() {
		if (isSetUpdateDateInPreUpdatePhase()) {
			updateDate = new Date();
		}
	}

	/**
	 * @return true if an update shall set the update date to now; entities whose callers set it
	 *         themselves return false.
	 */
	@Transient
	protected boolean isSetUpdateDateInPreUpdatePhase() {
		return true;
	}

	public Date getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getInsertedBy() {
		return insertedBy;
	}

	public void setInsertedBy(String insertedBy) {
		this.insertedBy = insertedBy;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	@Override
	public String toString() {
		// tan is always printed and is null before the first insert; the other fields appear only
		// when set.
		final StringBuilder builder = new StringBuilder();
		builder.append("Base [tan=").append(tan);
		if (insertDate != null) {
			builder.append(", insertDate=").append(insertDate);
		}
		if (insertedBy != null) {
			builder.append(", insertedBy=").append(insertedBy);
		}
		if (updateDate != null) {
			builder.append(", updateDate=").append(updateDate);
		}
		if (updatedBy != null) {
			builder.append(", updatedBy=").append(updatedBy);
		}
		builder.append("]");
		return builder.toString();
	}
}
