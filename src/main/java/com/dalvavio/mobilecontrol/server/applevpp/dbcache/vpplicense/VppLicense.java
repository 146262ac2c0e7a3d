/*
 * Caches license records received as LicenseJson in table vpplicensecache, one row per licenseId
 * and sTokenHash pair held in the embedded VppLicensePK. fromJson copies a LicenseJson into a new
 * unmanaged entity. VppLicenseGateway.merge then removes any existing row with that key and
 * persists the new one. The named queries on the class are looked up by their NQ_ constant names.
 * Seven of them are scoped to one sTokenHash and select by adamId, serial number or
 * clientUserIdStr, while the two status-based queries read or delete across every sTokenHash.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense;

import com.dalvavio.mobilecontrol.server.applevpp.json.entities.LicenseJson;
import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * The five select-by queries return lists of licenses. The two exists queries return one boolean
 * that is true when more than 0 rows match. The device query returns Associated licenses whose
 * serial number is non-empty and does not appear as the value of any DeviceProperty whose
 * propertyKey is SerialNumber. The delete query removes every Available license as a bulk
 * statement, which bypasses the persistence context. Status literals are joined in from the
 * constants when compiled, so changing a constant changes the query text.
 */
@Entity
@Table(name = "vpplicensecache")
@NamedQueries( { @NamedQuery(name = VppLicense.NQ_SELECT_ALL_BY_ADAMID, query = "select this from VppLicense this "
		+ "where this.id.sTokenHash=:sTokenHash and " + "this.adamId=:adamId"),
		@NamedQuery(name = VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER_NOT_EMPTY, query = "select this from VppLicense this "
				+ "where this.id.sTokenHash=:sTokenHash and " + "this.adamId=:adamId and "
				+ "this.serialNumber is not null and this.serialNumber <> ''"),
		@NamedQuery(name = VppLicense.NQ_SELECT_ALL_BY_CLIENT_USER_ID_STR, query = "select this from VppLicense this "
				+ "where this.id.sTokenHash=:sTokenHash and " + "this.clientUserIdStr=:clientUserIdStr"),

		@NamedQuery(name = VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER, query = "select this from VppLicense this "
				+ "where this.id.sTokenHash=:sTokenHash and " + "this.adamId=:adamId and " + "this.serialNumber=:serialNumber"),
		@NamedQuery(name = VppLicense.NQ_SELECT_ALL_BY_ADAMID_AND_CLIENT_USER_ID_STR, query = "select this from VppLicense this "
				+ "where this.id.sTokenHash=:sTokenHash and " + "this.adamId=:adamId and " + "this.clientUserIdStr=:clientUserIdStr"),
		@NamedQuery(name = VppLicense.NQ_SELECT_ALL_DEVICE_ASSIGNED_WITHOUT_DEVICE, query = "select this from VppLicense this "
				+ "where this.status='" + VppLicense.STATUS_ASSOCIATED + "' "
				+ "and this.serialNumber <> '' and this.serialNumber "
				+ "not in (select prop.value from DeviceProperty prop where prop.id.propertyKey='SerialNumber')"),
		@NamedQuery(name = VppLicense.NQ_DELETE_ALL_UNUSED_LICENSES, query = "delete from VppLicense this where this.status='" + VppLicense.STATUS_AVAILABLE + "'"),
		@NamedQuery(name = VppLicense.NQ_EXISTS_LICENSE_FOR_ADAMID_AND_DEVICE, query = "select case when (count(this) > 0) then true else false end from VppLicense this "
				+ "where this.id.sTokenHash=:sTokenHash and " + "this.adamId=:adamId and " + "this.serialNumber=:serialNumber"),
		@NamedQuery(name = VppLicense.NQ_EXISTS_LICENSE_FOR_ADAMID_AND_USER, query = "select case when (count(this) > 0) then true else false end from VppLicense this "
				+ "where this.id.sTokenHash=:sTokenHash and " + "this.adamId=:adamId and " + "this.clientUserIdStr=:clientUserIdStr") })
public class VppLicense extends Base {

	// ====================================================================================================================================================
	//
	// Constants
	//
	// ====================================================================================================================================================
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -2584831199497216028L;

	// --- Named queries ----------------------------------------------------------------------------------------------
	public static final String NQ_SELECT_ALL_BY_ADAMID = "License.selectAllByAdamid";
	// Each NQ_ value is the name under which a query is registered in the annotation above and
	// must stay identical to it. Named-query names share one namespace across the persistence
	// unit, so a new name must not clash with another entity's query name.
	public static final String NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER_NOT_EMPTY = "License.selectAllByAdamidAndSerialNumberNotEmpty";
	public static final String NQ_SELECT_ALL_BY_ADAMID_AND_SERIALNUMBER = "License.selectAllByAdamidAndSerialNumber";
	public static final String NQ_SELECT_ALL_BY_ADAMID_AND_CLIENT_USER_ID_STR = "License.selectAllByAdamidAndClientUserIdStr";
	public static final String NQ_SELECT_ALL_BY_CLIENT_USER_ID_STR = "License.selectAllbyClientUserIdStr";
	public static final String NQ_SELECT_ALL_DEVICE_ASSIGNED_WITHOUT_DEVICE = "Device.selectAllDeviceAssignedWithoutDevice";
	public static final String NQ_DELETE_ALL_UNUSED_LICENSES = "Device.deleteAllUnusedLicenses";
	public static final String NQ_EXISTS_LICENSE_FOR_ADAMID_AND_DEVICE = "Device.existsLicenseForAdamidAndDevice";
	public static final String NQ_EXISTS_LICENSE_FOR_ADAMID_AND_USER = "Device.existsLicenseForAdamidAndUser";

	/**
	 * Status: Available
	 */
	public static final String STATUS_AVAILABLE = "Available";

	/**
	 * Status: Associated
	 */
	public static final String STATUS_ASSOCIATED = "Associated";

	// ====================================================================================================================================================
	//
	// Members
	//
	// ====================================================================================================================================================
	/**
	 * The {@link VppLicensePK}
	 */
	@EmbeddedId
	private VppLicensePK id;

	/**
	 * The adam id
	 */
	@Column(name = "adamid", nullable = false)
	@NotNull
	private String adamId;

	/**
	 * The status
	 */
	@Column(name = "status", nullable = false)
	@NotNull
	private String status;

	/**
	 * The pricing param
	 */
	@Column(name = "pricingparam")
	private String pricingParam;

	/**
	 * The product type name
	 */
	@Column(name = "producttypename")
	private String productTypeName;

	/**
	 * Indicates if the license is irrevocable
	 */
	@Column(name = "isirrevocable")
	private boolean irrevocable;

	/**
	 * If the status of the assignment is 'Associated' then the external VPP user id is stored
	 */
	@Column(name = "clientuseridstr")
	private String clientUserIdStr;

	/**
	 * If the status of the assignment is 'Associated' then the VPP internal user id is stored
	 */
	@Column(name = "userid")
	private String userId;

	/**
	 * The device's or service's serial number (if the associated with a user, this value is null!)
	 */
	@Column(name = "serialnumber")
	private String serialNumber;

	// ====================================================================================================================================================
	//
	// Methods
	//
	// ====================================================================================================================================================
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP License [");

		sb.append("id=" + this.id);
		sb.append(", adamId=" + this.adamId);
		sb.append(", status=" + this.status);
		sb.append(", pricingParam=" + this.pricingParam);
		sb.append(", productTypeName=" + this.productTypeName);
		sb.append(", isIrrevocable=" + this.irrevocable);
		// userId, clientUserIdStr and serialNumber are appended only when non-null, so only the
		// assignment fields that are set appear. An empty serial number is still printed.
		if (userId != null) {
			sb.append(", userId=" + this.userId);
		}
		if (clientUserIdStr != null) {
			sb.append(", clientUserIdStr=" + this.clientUserIdStr);
		}
		if (serialNumber != null) {
			sb.append(", serialNumber=" + this.serialNumber);
		}

		sb.append("]");
		return sb.toString();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Convert {@link LicenseJson} to {@link VppLicense}
	 * 
	 * @param license
	 * 		A {@link LicenseJson}
	 * @param sTokenHash
	 * 		The s token hash
	 * 
	 * @return A VppLicense
	 */
	public static VppLicense fromJson(LicenseJson license, String sTokenHash) {
		// Every field is copied as it is, including nulls and empty strings, so the query
		// conditions on serialNumber and clientUserIdStr see exactly what the JSON held. The
		// result is new and unmanaged, with no audit values; VppLicenseGateway.merge sets
		// insertedBy and insertDate before persisting it. A null license throws
		// NullPointerException at the first getter.
		VppLicense newLicense = new VppLicense();

		newLicense.setAdamId(license.getAdamId());
		newLicense.setClientUserIdStr(license.getClientUserIdStr());
		// The field is a primitive boolean, so the stored column always holds true or false.
		newLicense.setIrrevocable(license.isIrrevocable());
		newLicense.setPricingParam(license.getPricingParam());
		newLicense.setProductTypeName(license.getProductTypeName());
		newLicense.setSerialNumber(license.getSerialNumber());
		newLicense.setStatus(license.getStatus());
		newLicense.setUserId(license.getUserId());
		// The key pairs the license id with the caller's sTokenHash. The same license id cached
		// under two different sTokenHash values gives two separate rows, and loading the same pair
		// again replaces one row.
		VppLicensePK id = new VppLicensePK();
		id.setLicenseId(license.getLicenseId());
		id.setsTokenHash(sTokenHash);
		newLicense.setId(id);

		return newLicense;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	// ====================================================================================================================================================
	//
	// Getters / Setters
	//
	// ====================================================================================================================================================
	public String getAdamId() {
		return adamId;
	}

	// adamId and status are @NotNull and mapped to non-null columns, so both must be set before
	// the entity is persisted. Six of the named queries filter on adamId.
	public void setAdamId(String adamId) {
		this.adamId = adamId;
	}

	public String getStatus() {
		return status;
	}

	// Status is compared as an exact string. Only rows equal to STATUS_ASSOCIATED are returned by
	// the device query, and only rows equal to STATUS_AVAILABLE are removed by the delete query,
	// so a value with other casing matches neither.
	public void setStatus(String status) {
		this.status = status;
	}

	public String getPricingParam() {
		return pricingParam;
	}

	public void setPricingParam(String pricingParam) {
		this.pricingParam = pricingParam;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}

	public boolean isIrrevocable() {
		return irrevocable;
	}

	public void setIrrevocable(boolean isIrrevocable) {
		this.irrevocable = isIrrevocable;
	}

	public String getClientUserIdStr() {
		return clientUserIdStr;
	}

	// clientUserIdStr is matched by the client-user list queries and the exists query for users. A
	// stored null never matches an equality parameter in those queries.
	public void setClientUserIdStr(String clientUserIdStr) {
		this.clientUserIdStr = clientUserIdStr;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	// A null or empty serial number keeps the row out of both the NOT_EMPTY query and the device
	// query, because serialNumber <> '' is not true for null either.
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public VppLicensePK getId() {
		return id;
	}

	// Set the key before find, persist or remove use this entity, since every lookup by key goes
	// through it.
	public void setId(VppLicensePK id) {
		this.id = id;
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
}
