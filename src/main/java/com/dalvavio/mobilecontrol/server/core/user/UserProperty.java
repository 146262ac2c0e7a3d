/*
 * JPA entity for a single user property row. It is identified by an embedded key whose user part
 * is filled from the linked User.
 */
package com.dalvavio.mobilecontrol.server.core.user;

import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

/**
 * One key/value property of a user; the keys are in {@link UserPropertyKeys}.
 */
@Entity
@Table(name = "userproperty")
public class UserProperty extends Base {

	private static final long serialVersionUID = 4306402467452939112L;

	@EmbeddedId
	private UserPropertyPK id;

	/**
	 * MapsId("userId") derives that part of the key from the user's id, so the user must be set,
	 * and have an id, before persisting.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "userid", updatable = false)
	@MapsId("userId")
	private User user;

	/**
	 * Same 4000-character column length as the value of MdmSystem.
	 */
	@Column(name = "value", length = 4000)
	private String value;

	public UserPropertyPK getId() {
		return id;
	}

	public void setId(UserPropertyPK id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
