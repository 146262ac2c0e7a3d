/*
 * JPA entity for one row of the system settings table. It is keyed by the parameter key itself
 * rather than a generated id. A named query fetches a row by key, and toString includes the Base
 * part.
 */
package com.dalvavio.mobilecontrol.server.configuration;

import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * One system-wide setting: a value stored under its key.
 */
@Entity
@Table(name = "mdm_system")
@NamedQueries({
	// param1 takes the key. The result has at most one row, because paramKey is the id.
	@NamedQuery(name = MdmSystem.NQ_GET_BY_NAME, query = "select this from MdmSystem this where this.paramKey=:param1")
})
public class MdmSystem extends Base {

	private static final long serialVersionUID = -4660379315813453214L;

	public static final String NQ_GET_BY_NAME = "MdmSystem.getByName";

	@Id
	@Column(name = "paramkey")
	@Size(max = 255)
	private String paramKey;

	// The column length and @Size both cap the value at 4000 characters, so bean validation
	// rejects a longer value before the database sees it.
	@Column(name = "value", length = 4000)
	@Size(max = 4000)
	private String value;

	public String getParamKey() {
		return paramKey;
	}

	public void setParamKey(String paramKey) {
		this.paramKey = paramKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "MdmSystem [paramKey=" + paramKey + ", value=" + value + ", " + super.toString() + "]";
	}
}
