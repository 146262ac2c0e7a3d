/*
 * Persists one cached token string for each pair of request kind and sTokenHash, in table
 * vppmtokencache. The composite key is the embedded SinceModifiedTokenForRequestPK. The audit
 * fields inherited from Base are filled in by SinceModifiedTokenForRequestGateway.merge just
 * before storing. Callers build the key first, then read the row with the gateway's find or
 * replace it with its merge.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken;

import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "vppmtokencache")
public class SinceModifiedTokenForRequest extends Base {

	// ====================================================================================================================================================
	//
	// Constants
	//
	// ====================================================================================================================================================
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 2283461135024269446L;

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	/**
	 * The {@link SinceModifiedTokenForRequestPK}
	 */
	@EmbeddedId
	private SinceModifiedTokenForRequestPK id;

	/**
	 * Since modified token
	 */
	private String sinceModifiedToken;

	// ====================================================================================================================================================
	//
	// Methods
	//
	// ====================================================================================================================================================

	@Override
	public String toString() {
		// Both values are concatenated as they are, so a null id or token prints as the text null.
		// The id part is rendered by SinceModifiedTokenForRequestPK.toString, so the key's text is
		// nested inside the brackets.
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP SinceModifiedTokenForRequest [");

		sb.append(" id=" + this.id);
		sb.append(", sinceModifiedToken=" + this.sinceModifiedToken);

		sb.append(" ]");
		return sb.toString();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	// ====================================================================================================================================================
	//
	// Getters / Setters
	//
	// ====================================================================================================================================================
	public String getSinceModifiedToken() {
		// Returns whatever was last stored, including null, because the token field has no @Column
		// or @NotNull constraint.
		return sinceModifiedToken;
	}

	/**
	 * The token is stored as given. A null token is accepted and later read back as null by
	 * callers of the gateway's find.
	 */
	public void setSinceModifiedToken(String sinceModifiedToken) {
		this.sinceModifiedToken = sinceModifiedToken;
	}

	public SinceModifiedTokenForRequestPK getId() {
		return id;
	}

	/**
	 * Set the key before passing the entity to the gateway's merge, which looks up and removes any
	 * existing row by this id; with a null id that lookup throws IllegalArgumentException.
	 */
	public void setId(SinceModifiedTokenForRequestPK id) {
		this.id = id;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
}
