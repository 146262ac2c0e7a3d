/*
 * Entity for an uploaded file's row: a generated id and a size, with Base's fields added in
 * toString.
 */
package com.dalvavio.mobilecontrol.server.mdmfile;

import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A file uploaded for apps, profiles and documents. The customer queries add up its size per
 * customer.
 */
@Entity
@Table(name = "mdmfile")
public class MdmFile extends Base {

	private static final long serialVersionUID = 2271549846702163309L;

	/**
	 * IDENTITY generation leaves the id null until the row is inserted, and there is no setter, so
	 * only the database assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "mdmfileid")
	private Long mdmFileId;

	// Size in bytes.
	@Column(name = "size")
	private Long size;

	public Long getMdmFileId() {
		return mdmFileId;
	}

	public Long getSize() {
		return size;
	}

	/**
	 * The mapping allows a null size.
	 */
	public void setSize(Long size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return "MdmFile [mdmFileId=" + mdmFileId + ", size=" + size + ", " + super.toString() + "]";
	}
}
