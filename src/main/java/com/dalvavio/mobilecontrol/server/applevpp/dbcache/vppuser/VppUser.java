/*
 * JPA entity that caches one VPP user per row of vppusercache, keyed by the composite VppUserPK of
 * client user id string and sToken hash. fromJson turns a parsed VppUserJson plus the hash into an
 * unsaved entity, which VppUserGateway stamps with audit fields and merges. The named query loads
 * every cached user for one hash. The license list is not stored and stays null until a caller
 * sets it.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vppuser;

import com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense.VppLicense;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.VppUserJson;
import com.dalvavio.mobilecontrol.server.jpa.Base;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "vppusercache")
@NamedQueries({ @NamedQuery(name = VppUser.NQ_SELECT_ALL_FOR_STOKEN_HASH, query = "select this from VppUser this where this.id.sTokenHash=:sTokenHash") })
public class VppUser extends Base {
	private static final long serialVersionUID = -6771945170594016590L;

	public static final String NQ_SELECT_ALL_FOR_STOKEN_HASH = "VppUser.selectAllForStokenHash";

	// Plain string values for the status column; the column is non-null and validated with
	// @NotNull, so an entity built from JSON with no status cannot be stored.
	public static final String STATUS_REGISTERED = "Registered";
	public static final String STATUS_ASSOCIATED = "Associated";
	public static final String STATUS_RETIRED = "Retired";

	@EmbeddedId
	private VppUserPK id;

	@Column(name = "userid")
	private String userId;

	@Column(name = "email")
	private String email;

	@Column(name = "status", nullable = false)
	@NotNull
	private String status;

	@Column(name = "inviteurl")
	private String inviteUrl;

	// Not persisted, so it is null after loading or fromJson and holds only what setLicenses was
	// given.
	@Transient
	private List<VppLicense> licenses;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP User [");
		sb.append("id=" + id);
		sb.append("userId=" + userId);
		sb.append(", email=" + email);
		sb.append(", status=" + status);
		sb.append(", inviteUrl=" + inviteUrl);
		sb.append("]");
		return sb.toString();
	}

	// Copies email, invite URL, status and user id from the JSON, and builds the key from the
	// JSON's client user id string plus the given hash; audit fields are left for the caller to
	// set.
	public static VppUser fromJson(VppUserJson json, String sTokenHash) {
		VppUser newVppUser = new VppUser();
		newVppUser.setEmail(json.getEmail());
		newVppUser.setInviteUrl(json.getInviteUrl());
		newVppUser.setStatus(json.getStatus());
		newVppUser.setUserId(json.getUserId());
		VppUserPK id = new VppUserPK();
		id.setClientUserIdStr(json.getClientUserIdStr());
		id.setsTokenHash(sTokenHash);
		newVppUser.setId(id);
		return newVppUser;
	}

	public VppUserPK getId() {
		return id;
	}

	public void setId(VppUserPK id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInviteUrl() {
		return inviteUrl;
	}

	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}

	public List<VppLicense> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<VppLicense> licenses) {
		this.licenses = licenses;
	}
}
