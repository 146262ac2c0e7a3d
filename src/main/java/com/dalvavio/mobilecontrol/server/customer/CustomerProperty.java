/*
 * Maps one customer setting to the customerproperty table, keyed by a composite id of customer id
 * and property key. The key part enters through setPropertyKey. When the property is persisted,
 * @MapsId copies the customer id part from the customer association, so a new property needs both
 * setCustomer and setPropertyKey before persist. The value is free text, and the type is stored by
 * name.
 */
package com.dalvavio.mobilecontrol.server.customer;

import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

/**
 * One key/value setting of a customer. The key is part of the id; the customer part of the id is
 * taken from {@link #setCustomer(Customer)} when the property is persisted.
 */
@Entity
@Table(name = "customerproperty")
public class CustomerProperty extends Base {

	private static final long serialVersionUID = -3047622937612734573L;

	@EmbeddedId
	private CustomerPropertyPK id;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", updatable = false)
	@MapsId("customerId")
	private Customer customer;

	@Column(name = "value")
	private String value;

	@Enumerated(EnumType.STRING)
	@Column(name = "type")
	private CustomerPropertyType type;

	public CustomerPropertyPK getId() {
		return id;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Returns null until a key has been set, because the id object does not exist before then.
	 */
	public String getPropertyKey() {
		return id == null ? null : id.getPropertyKey();
	}

	// Creates the key on first use; its customer part is filled through @MapsId.
	public void setPropertyKey(String propertyKey) {
		if (id == null) {
			id = new CustomerPropertyPK();
		}
		id.setPropertyKey(propertyKey);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public CustomerPropertyType getType() {
		return type;
	}

	public void setType(CustomerPropertyType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The customer appears only as the id's customerId.
		return "CustomerProperty [id=" + id + ", value=" + value + ", type=" + type + "]";
	}
}
