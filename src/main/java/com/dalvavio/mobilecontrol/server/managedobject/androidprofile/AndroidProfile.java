/*
 * Entity for an Android profile: a managed object that carries an uploaded file, a profile
 * identifier and a profile type, in its own table selected by the discriminator. The constructor
 * stamps the object type, so every new instance starts out classed as an Android profile. The
 * named query lists one customer's profiles, ordered by name, through the customer relation table.
 */
package com.dalvavio.mobilecontrol.server.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * Android profile entity: the profile file plus its identifier and type. Discriminator 2 like
 * AndroidProfileRevision.
 */
@Entity
@Table(name = "androidprofile")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_ANDROIDPROFILE)
@NamedQueries({
	// param1 is the customer id; the subquery keeps only the object ids linked to that customer in
	// ManagedObjectCustomerRel.
	@NamedQuery(name = AndroidProfile.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this From AndroidProfile this"
			+ " where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
			+ " where rel.id.customerID=:param1) order by this.name")
})
public class AndroidProfile extends ManagedObject {

	private static final long serialVersionUID = 2517826853061947342L;

	public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "AndroidProfile.select_all_for_customer";

	// REMOVE is not cascaded, so revisions can keep referring to the file.
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH }, targetEntity = MdmFile.class)
	private MdmFile mdmFile;

	// Both the identifier and the type are non-null columns, so a profile must have them set
	// before it is written.
	@Column(name = "androidprofileidentifier", nullable = false)
	@Size(max = 255)
	private String androidProfileIdentifier;

	// Stored by constant name, so renaming an AndroidProfileType constant breaks rows that are
	// already saved.
	@Basic
	@Column(name = "androidprofiletype", nullable = false)
	@Enumerated(EnumType.STRING)
	private AndroidProfileType androidProfileType;

	public AndroidProfile() {
		super();
		// Set here rather than left to callers, so a new instance starts with the type that
		// matches this subclass.
		setManagedObjectType(ManagedObjectType.androidProfile);
	}

	public MdmFile getMdmFile() {
		return mdmFile;
	}

	public void setMdmFile(MdmFile mdmFile) {
		this.mdmFile = mdmFile;
	}

	public String getAndroidProfileIdentifier() {
		return androidProfileIdentifier;
	}

	public void setAndroidProfileIdentifier(String androidProfileIdentifier) {
		this.androidProfileIdentifier = androidProfileIdentifier;
	}

	public AndroidProfileType getAndroidProfileType() {
		return androidProfileType;
	}

	public void setAndroidProfileType(AndroidProfileType androidProfileType) {
		this.androidProfileType = androidProfileType;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("AndroidProfile [").append(super.toString());
		// The file is printed by its id only and skipped when absent, so the file's own fields
		// never show up here.
		if (mdmFile != null) {
			sb.append("mdmFileId=").append(mdmFile.getMdmFileId()).append(", ");
		}
		sb.append("androidProfileIdentifier=").append(androidProfileIdentifier);
		sb.append(", androidProfileType=").append(androidProfileType).append("]");
		return sb.toString();
	}
}
