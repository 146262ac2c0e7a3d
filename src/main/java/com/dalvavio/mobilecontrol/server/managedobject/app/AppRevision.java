/*
 * Entity recording one snapshot of an app's settings as a revision row, under the app
 * discriminator value in the apprevision table. The copying constructor takes the type, URL,
 * identifier, category, managed flag and file list from an App when a revision is created. The two
 * JPA lifecycle callbacks then stamp the revision's inserting or updating user onto every linked
 * MdmFile before the revision is written. The deprecated recommended-status accessors reuse the
 * category column, so they share state with getCategory and setCategory.
 */
package com.dalvavio.mobilecontrol.server.managedobject.app;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

@Entity
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_APP)
@Table(name = "apprevision")
public class AppRevision extends ManagedObjectRevision {

	private static final long serialVersionUID = 1807528132678428498L;

	/**
	 * Lazily loaded files linked through the join table apprevisionmdmfilerel, keyed by the
	 * revision id on one side and mdmfileid on the other.
	 */
	@ManyToMany(targetEntity = MdmFile.class, fetch = FetchType.LAZY)
	@JoinTable(name = "apprevisionmdmfilerel", joinColumns = @JoinColumn(name = "managedobjectrevisionid", referencedColumnName = "managedobjectrevisionid"), inverseJoinColumns = @JoinColumn(name = "mdmfileid", referencedColumnName = "mdmfileid"))
	protected List<MdmFile> mdmFiles;

	@Column(name = "fileurl", nullable = true)
	@Size(max = 255)
	private String fileUrl;

	@Basic
	@Column(name = "apptype", nullable = false)
	@Enumerated(EnumType.STRING)
	private AppType appType;

	@Column(name = "identifier", nullable = true)
	@Size(max = 255)
	private String identifier;

	@Column(name = "category", nullable = true)
	@Size(max = 255)
	private String category;

	/**
	 * Starts as false, so a revision made with the no-argument constructor satisfies the non-null
	 * column before anything is set.
	 */
	@Column(name = "managed", nullable = false)
	private Boolean managed = false;

	public AppRevision() {
	}

	/**
	 * Fields are copied one by one from the app after the superclass constructor has run; appType
	 * must end up non-null for the row to be stored.
	 */
	public AppRevision(final App app) {
		super(app);
		this.managed = app.getManaged();
		this.category = app.getCategory();
		this.identifier = app.getIdentifier();
		this.fileUrl = app.getFileUrl();
		this.appType = app.getAppType();
		if (app.getMdmFiles() != null) {
			// A new list sized to the source holds the same MdmFile instances, so adding to or
			// removing from the app's list later leaves this revision's list unchanged, while
			// edits to a shared file object show in both. If the app has no list, mdmFiles stays
			// null.
			mdmFiles = new ArrayList<MdmFile>(app.getMdmFiles().size());
			for (MdmFile mdmFile : app.getMdmFiles()) {
				mdmFiles.add(mdmFile);
			}
		}
	}

	/**
	 * Runs before JPA writes an update of this revision and copies its updatedBy onto each linked
	 * file; it does nothing when the list is null.
	 */
	@PreUpdate
	public void preUpdatApp() {
		if (mdmFiles != null) {
			for (MdmFile file : mdmFiles) {
				file.setUpdatedBy(this.updatedBy);
			}
		}
	}

	/**
	 * Runs before JPA first stores this revision and copies its insertedBy onto each linked file,
	 * so the files carry the same inserting user as the revision.
	 */
	@PrePersist
	public void prePersitApp() {
		if (mdmFiles != null) {
			for (MdmFile file : mdmFiles) {
				file.setInsertedBy(this.insertedBy);
			}
		}
	}

	public List<MdmFile> getMdmFiles() {
		return mdmFiles;
	}

	public void setMdmFiles(List<MdmFile> mdmFiles) {
		this.mdmFiles = mdmFiles;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public AppType getAppType() {
		return appType;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Boolean getManaged() {
		return managed;
	}

	public void setManaged(Boolean managed) {
		this.managed = managed;
	}

	/**
	 * The app's recommended status, derived from the category; falls back to
	 * {@link AppRecommendedStatus#none} if the category is no valid status.
	 */
	@Transient
	@Deprecated
	public AppRecommendedStatus getRecommendedStatus() {
		AppRecommendedStatus returner = AppRecommendedStatus.none;
		try {
			// valueOf throws for a null category or a name that is not an enum constant, for
			// example "games"; the catch turns both cases into none.
			returner = AppRecommendedStatus.valueOf(this.category);
		} catch (Exception e) {
			returner = AppRecommendedStatus.none;
		}
		return returner;
	}

	/**
	 * Sets the app's recommended status, stored as the category.
	 * 
	 * @param recommendedStatus
	 *            Recommended status; allowed values: see enum
	 *            {@link AppRecommendedStatus}
	 */
	@Transient
	@Deprecated
	public void setRecommendedStatus(AppRecommendedStatus recommendedStatus) {
		// A null status clears the category; any other status is stored as its toString text.
		category = recommendedStatus != null ? recommendedStatus.toString()
				: null;
	}

	@Override
	public String toString() {
		// Each non-null field is written as name=value followed by ", ", except managed, which is
		// written last without a separator.
		final StringBuilder builder = new StringBuilder();
		builder.append("AppRevision [");
		builder.append(super.toString());
		if (fileUrl != null) {
			builder.append("fileUrl=");
			builder.append(fileUrl);
			builder.append(", ");
		}
		if (appType != null) {
			builder.append("appType=");
			builder.append(appType);
			builder.append(", ");
		}
		if (identifier != null) {
			builder.append("identifier=");
			builder.append(identifier);
			builder.append(", ");
		}
		if (category != null) {
			builder.append("category=");
			builder.append(category);
			builder.append(", ");
		}
		if (managed != null) {
			builder.append("managed=");
			builder.append(managed);
		}
		builder.append("]");
		return builder.toString();
	}

}
