/*
 * Revision entity for iOS profiles; in its own table it stores nothing beyond the shared revision
 * fields.
 */
package com.dalvavio.mobilecontrol.server.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.revision.ManagedObjectRevision;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Snapshot of an iOS profile. Discriminator 1 matches the profile entity.
 */
@Entity
@Table(name = "iosprofilerevision")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_IOSPROFILE)
public class IosProfileRevision extends ManagedObjectRevision {

	private static final long serialVersionUID = -1364788163312575014L;

	/**
	 * No-argument constructor that the persistence provider uses when it builds instances from
	 * rows.
	 */
	public IosProfileRevision() {
	}

	public IosProfileRevision(IosProfile profile) {
		// The base constructor copies the profile's id and OS list.
		super(profile);
	}

	@Override
	public String toString() {
		return "IosProfileRevision [" + super.toString() + "]";
	}
}
