/*
 * Jackson-bound view of one license, including which holder it is tied to: a user id, a client
 * user id string or a serial number. Unknown properties are ignored. A missing isIrrevocable reads
 * as false. toString always prints the core fields but adds each holder field only when it is
 * non-null.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseJson {
	private String licenseId;
	private String adamId;
	private String status;
	private String pricingParam;
	private String productTypeName;
	/**
	 * The JSON name is isIrrevocable, set by the annotation on the getter, not the irrevocable
	 * name Jackson would derive from it.
	 */
	private boolean isIrrevocable;
	private String clientUserIdStr;
	private String userId;
	private String serialNumber;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP License json [");
		sb.append("licenseId=" + licenseId);
		sb.append(", adamId=" + adamId);
		sb.append(", status=" + status);
		sb.append(", pricingParam=" + pricingParam);
		sb.append(", productTypeName=" + productTypeName);
		sb.append(", isIrrevocable=" + isIrrevocable);
		// Holder fields that are null are left out entirely, so a license tied to nothing prints
		// with no holder fields at all.
		if (userId != null) {
			sb.append(", userId=" + userId);
		}
		if (clientUserIdStr != null) {
			sb.append(", clientUserIdStr=" + clientUserIdStr);
		}
		if (serialNumber != null) {
			sb.append(", serialNumber=" + serialNumber);
		}
		sb.append("]");
		return sb.toString();
	}

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public String getAdamId() {
		return adamId;
	}

	public void setAdamId(String adamId) {
		this.adamId = adamId;
	}

	public String getStatus() {
		return status;
	}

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

	/**
	 * Without this annotation Jackson would look for the key irrevocable and leave the flag false.
	 */
	@JsonProperty("isIrrevocable")
	public boolean isIrrevocable() {
		return isIrrevocable;
	}

	public void setIrrevocable(boolean isIrrevocable) {
		this.isIrrevocable = isIrrevocable;
	}

	public String getClientUserIdStr() {
		return clientUserIdStr;
	}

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

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
