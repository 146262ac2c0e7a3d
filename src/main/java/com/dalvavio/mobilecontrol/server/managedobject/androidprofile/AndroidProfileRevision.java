/*
 * An entity stores one revision snapshot of an Android profile: its identifier, its profile type
 * and its file reference. It has its own table but carries the Android profile discriminator, so
 * it fits into the shared managed-object revision hierarchy. The copy constructor lets the
 * superclass copy the common fields first, then takes the three Android-specific values from the
 * live profile.
 */
package com.dalvavio.mobilecontrol.server.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "androidprofilerevision")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_ANDROIDPROFILE)
public class AndroidProfileRevision extends ManagedObjectRevision {
	private static final long serialVersionUID = 785682738308103806L;
	/**
	 * The snapshot holds a reference to the same MdmFile entity rather than a copy, so every
	 * revision taken while the profile used that file points to the same row.
	 */
	@ManyToOne(targetEntity = MdmFile.class)
	private MdmFile mdmFile;
	
	/**
	 * The column is non-null, so a profile whose identifier is null cannot be stored as a
	 * revision.
	 */
	@Column(name = "androidprofileidentifier", nullable = false)
	@Size(max = 255)
	private String androidProfileIdentifier;
	
	@Basic
	@Column(name = "androidprofiletype", nullable=false)
	@Enumerated(EnumType.STRING)
	private AndroidProfileType androidProfileType;

	/**
	 * JPA requires this no-argument constructor to instantiate rows it loads.
	 */
	public AndroidProfileRevision() {
	}
	
	public AndroidProfileRevision(AndroidProfile profile) {
		super(profile);
		this.androidProfileIdentifier = profile.getAndroidProfileIdentifier();
		this.androidProfileType = profile.getAndroidProfileType();
		this.mdmFile = profile.getMdmFile();
	}

	public MdmFile getMdmFile() {
		return mdmFile;
	}

	public void setMdmFile(MdmFile mdmFile) {
		this.mdmFile = mdmFile;
	}

	public String getAndroidProfileIdentifier() {
		return this.androidProfileIdentifier;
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
	

	/**
	 * Only non-null values are printed, and the profile type is never included.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("AndroidProfileRevision [");
		sb.append(super.toString());
		
		if (mdmFile != null) {
			sb.append("mdmFileId=").append(mdmFile.getMdmFileId()).append(", ");
		}
		
		if (androidProfileIdentifier != null) {
			sb.append("androidProfileIdentifier=").append(androidProfileIdentifier);
		}
		
		sb.append("]");
		return sb.toString();
	}	
}
