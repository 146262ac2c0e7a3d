/*
 * Entity for one key/value pair of a managed object, kept in its own table with a composite id of
 * object id and property key. setPropertyKey fills the key half of the id, and @MapsId fills the
 * object half from the managedObject relation. The named query searches properties by key and
 * value and returns the objects that own them.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * One key/value property of a managed object. The key is part of the id; the object part of the id
 * is taken from {@link #setManagedObject(ManagedObject)} when the property is persisted.
 */
@Entity
@Table(name = "managedobjectproperty")
@NamedQueries({
	// The objects of one type, visible to a customer through ManagedObjectCustomerRel, whose
	// property param1 has the value param2.
	@NamedQuery(name = ManagedObjectProperty.NQ_GET_BY_NAME_AND_VALUE, query = "select prop.managedObject from ManagedObjectProperty prop "
			+ "where prop.id.propertyKey=:param1 and prop.value=:param2 and prop.managedObject.managedObjectType=:param3 "
			+ "and prop.managedObject.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel "
			+ "where rel.id.customerID=:param4)")
})
public class ManagedObjectProperty extends Base {

	private static final long serialVersionUID = -1147905426233557160L;

	// Because the id includes the key, an object has at most one row per key, so the query returns
	// each matching object at most once; param3 is a ManagedObjectType and param4 the customer id.
	public static final String NQ_GET_BY_NAME_AND_VALUE = "ManagedObjectProperty.GetByNameAndValue";

	@EmbeddedId
	private ManagedObjectPropertyPK id;

	// updatable = false keeps the object id column fixed once the row exists.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "managedobjectid", updatable = false)
	@MapsId("managedObjectId")
	private ManagedObject managedObject;

	// @Size checks the same 4000-character limit that the column declares.
	@Column(name = "value", length = 4000)
	@Size(max = 4000)
	private String value;

	public ManagedObject getManagedObject() {
		return managedObject;
	}

	public void setManagedObject(ManagedObject managedObject) {
		this.managedObject = managedObject;
	}

	// Null while no key has been set, since only setPropertyKey creates the id.
	public String getPropertyKey() {
		return id == null ? null : id.getPropertyKey();
	}

	// Creates the key on first use; its object part is filled through @MapsId.
	public void setPropertyKey(String propertyKey) {
		if (id == null) {
			id = new ManagedObjectPropertyPK();
		}
		id.setPropertyKey(propertyKey);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "ManagedObjectProperty [id=" + id + ", value=" + value + "]";
	}
}
