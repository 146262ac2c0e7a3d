/*
 * Composite key embedded in the cached license entity. Equality and hashing use both columns, so
 * JPA and hash-based collections treat two keys with equal parts as the same key.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a cached VPP license: the license id plus the s token hash, so licenses of different
 * tokens never share a key.
 */
@Embeddable
public class VppLicensePK implements Serializable {

	private static final long serialVersionUID = -2418300587396185440L;

	@Column(name = "licenseid", nullable = false)
	private String licenseId;

	@Column(name = "stokenhash", nullable = false)
	private String sTokenHash;

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	/**
	 * The getter and setter names keep the lower-case s of the field.
	 */
	public String getsTokenHash() {
		return sTokenHash;
	}

	public void setsTokenHash(String sTokenHash) {
		this.sTokenHash = sTokenHash;
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts null parts, matching equals, which compares with Objects.equals.
		return Objects.hash(licenseId, sTokenHash);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class comparison, not instanceof, so an instance of a subclass never equals a
		// plain key.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		VppLicensePK other = (VppLicensePK) obj;
		return Objects.equals(licenseId, other.licenseId) && Objects.equals(sTokenHash, other.sTokenHash);
	}

	@Override
	public String toString() {
		return "VppLicensePK [licenseId=" + licenseId + ", sTokenHash=" + sTokenHash + "]";
	}
}
