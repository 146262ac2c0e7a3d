/*
 * Embeddable composite key for the user cache: one client user id string scoped by one sToken
 * hash. equals and hashCode compare both fields by value, so two separately built keys find the
 * same row.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vppuser;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class VppUserPK implements Serializable {
	private static final long serialVersionUID = 1179206279971425127L;

	@Column(name = "clientuseridstr", nullable = false)
	private String clientUserIdStr;

	@Column(name = "stokenhash", nullable = false)
	private String sTokenHash;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP User PK [");
		sb.append(" clientUserIdStr=" + clientUserIdStr);
		sb.append(", sTokenHash=" + sTokenHash);
		sb.append(" ]");
		return sb.toString();
	}

	/**
	 * Null fields count as 0; with both null the result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((clientUserIdStr == null) ? 0 : clientUserIdStr.hashCode());
		result = prime * result + ((sTokenHash == null) ? 0 : sTokenHash.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VppUserPK other = (VppUserPK) obj;
		if (clientUserIdStr == null) {
			if (other.clientUserIdStr != null)
				return false;
		} else if (!clientUserIdStr.equals(other.clientUserIdStr))
			return false;
		if (sTokenHash == null) {
			if (other.sTokenHash != null)
				return false;
		} else if (!sTokenHash.equals(other.sTokenHash))
			return false;
		return true;
	}

	public String getClientUserIdStr() {
		return clientUserIdStr;
	}

	public void setClientUserIdStr(String clientUserIdStr) {
		this.clientUserIdStr = clientUserIdStr;
	}

	public String getsTokenHash() {
		return sTokenHash;
	}

	public void setsTokenHash(String sTokenHash) {
		this.sTokenHash = sTokenHash;
	}

}
