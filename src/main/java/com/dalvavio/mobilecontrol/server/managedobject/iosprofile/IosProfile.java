/*
 * Entity for an iOS profile. It adds no fields to ManagedObject, only its own table, its
 * discriminator, a type stamp in the constructor and a named query that lists a customer's
 * profiles ordered by name.
 */
package com.dalvavio.mobilecontrol.server.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * iOS profile entity, discriminator 1 like IosProfileRevision.
 */
@Entity
@Table(name = "iosprofile")
@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_IOSPROFILE)
@NamedQueries({
	// param1 is the customer id, which is matched against ManagedObjectCustomerRel.
	@NamedQuery(name = IosProfile.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this From IosProfile this"
			+ " where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
			+ " where rel.id.customerID=:param1) order by this.name")
})
public class IosProfile extends ManagedObject {

	private static final long serialVersionUID = 6036597296307711093L;

	public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "IosProfile.select_all_for_customer";

	public IosProfile() {
		super();
		// A new instance starts out typed as an iOS profile without the caller setting it.
		setManagedObjectType(ManagedObjectType.iosProfile);
	}

	@Override
	public String toString() {
		return "IosProfile [" + super.toString() + "]";
	}
}
