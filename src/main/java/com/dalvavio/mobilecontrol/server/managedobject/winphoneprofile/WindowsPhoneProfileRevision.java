/*
 * Revision entity for Windows Phone profiles. Besides the shared fields, it keeps a reference to
 * the file the profile had when the revision was written, set only in the copying constructor and
 * read through a getter.
 */
package com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Snapshot of a Windows Phone profile. Discriminator 3 matches the profile entity.
 */
@Entity
@Table(name = "winphoneprofilerevision")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_WINPHONEPROFILE)
public class WindowsPhoneProfileRevision extends ManagedObjectRevision {

	private static final long serialVersionUID = -8700447146283590329L;

	// Successive revisions can point at the same file.
	@ManyToOne(targetEntity = MdmFile.class)
	private MdmFile mdmFile;

	/**
	 * Used by the persistence provider.
	 */
	public WindowsPhoneProfileRevision() {
	}

	public WindowsPhoneProfileRevision(WindowsPhoneProfile profile) {
		super(profile);
		// The reference is copied, so this revision keeps the old file after the profile switches
		// to a new one.
		this.mdmFile = profile.getMdmFile();
	}

	public MdmFile getMdmFile() {
		return mdmFile;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("WindowsPhoneProfileRevision [").append(super.toString());
		if (mdmFile != null) {
			sb.append("mdmFileId=").append(mdmFile.getMdmFileId());
		}
		sb.append("]");
		return sb.toString();
	}
}
