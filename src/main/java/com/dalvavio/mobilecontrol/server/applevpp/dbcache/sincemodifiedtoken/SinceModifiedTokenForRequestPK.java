/*
 * Composite key for the cached token rows: a request kind, stored as its enum name, plus an
 * sTokenHash string, both in non-null columns. Two keys identify the same row exactly when equals
 * matches both fields. hashCode is built from the same two fields, so the JPA provider and
 * hash-based collections treat equal keys alike.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
public class SinceModifiedTokenForRequestPK implements Serializable {

	// ====================================================================================================================================================
	//
	// Constants
	//
	// ====================================================================================================================================================
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 6729956392459003980L;

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	/**
	 * The {@link SinceModifiedTokenRequest}
	 */
	@Column(nullable = false, name = "sincemodifiedtokenrequest")
	@Enumerated(EnumType.STRING)
	private SinceModifiedTokenRequest sinceModifiedTokenRequest;

	/**
	 * The s token hash
	 */
	@Column(nullable = false, name = "stokenhash")
	private String sTokenHash;

	// ====================================================================================================================================================
	//
	// Methods
	//
	// ====================================================================================================================================================
	@Override
	public String toString() {
		// Used inside SinceModifiedTokenForRequest.toString, and the full sTokenHash is printed as
		// it is.
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP SinceModifiedTokenForRequest PK [");

		sb.append(" sinceModifiedTokenRequest=" + this.sinceModifiedTokenRequest);
		sb.append(", sTokenHash=" + this.sTokenHash);

		sb.append(" ]");
		return sb.toString();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public int hashCode() {
		// Uses a 31-multiplier hash over the two key fields, counting a null field as 0. For
		// example, with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		// An enum's hashCode is identity-based, so this value can differ between JVM runs. Only
		// consistency with equals within one run is required.
		result = prime * result + ((this.sinceModifiedTokenRequest == null) ? 0 : this.sinceModifiedTokenRequest.hashCode());
		result = prime * result + ((this.sTokenHash == null) ? 0 : this.sTokenHash.hashCode());
		return result;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean equals(Object obj) {
		// The same instance returns true before any field is compared.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// This is an exact class comparison, so an instance of a subclass never equals an instance
		// of this class, which keeps equals symmetric.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		SinceModifiedTokenForRequestPK other = (SinceModifiedTokenForRequestPK) obj;
		// Two null request kinds count as equal; a null on only one side fails the comparison.
		if (this.sinceModifiedTokenRequest == null) {
			if (other.sinceModifiedTokenRequest != null) {
				return false;
			}
		} else if (!this.sinceModifiedTokenRequest.equals(other.sinceModifiedTokenRequest)) {
			return false;
		}
		// sTokenHash is compared with String.equals, so the match is case-sensitive. The same null
		// rule as above applies.
		if (this.sTokenHash == null) {
			if (other.sTokenHash != null) {
				return false;
			}
		} else if (!this.sTokenHash.equals(other.sTokenHash)) {
			return false;
		}
		return true;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	// ====================================================================================================================================================
	//
	// Getters / Setters
	//
	// ====================================================================================================================================================
	public SinceModifiedTokenRequest getSinceModifiedTokenRequest() {
		return sinceModifiedTokenRequest;
	}

	/**
	 * The value is stored by its enum name. Renaming LICENSES or USERS would leave existing rows
	 * holding names that no longer map to a constant.
	 */
	public void setSinceModifiedTokenRequest(SinceModifiedTokenRequest sinceModifiedTokenRequest) {
		this.sinceModifiedTokenRequest = sinceModifiedTokenRequest;
	}

	public String getsTokenHash() {
		return sTokenHash;
	}

	/**
	 * Set both fields before the key is used, since both columns are non-null. A key with a null
	 * field never equals a key read from a stored row.
	 */
	public void setsTokenHash(String sTokenHash) {
		this.sTokenHash = sTokenHash;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
}
