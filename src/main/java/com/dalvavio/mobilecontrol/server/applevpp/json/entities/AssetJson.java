/*
 * Jackson-bound view of one asset as received in JSON. Unknown properties are ignored, so extra
 * fields in a response do not break parsing. Counts and flags are primitives, so any that are
 * absent from the JSON read as 0 or false, with no way to tell them from real zeros.
 */
package com.dalvavio.mobilecontrol.server.applevpp.json.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetJson {
	private String adamIdStr;
	private String productTypeName;
	private String pricingParam;
	private boolean deviceAssignable;
	private int totalCount;
	private int assignedCount;
	private int retiredCount;
	private int availableCount;
	/**
	 * The JSON name is isIrrevocable, set by the annotation on the getter below.
	 */
	private boolean isIrrevocable;

	/**
	 * Prints every field, including the zero or false defaults of any that the JSON left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP Asset json [");
		sb.append(" adamIdStr=" + adamIdStr);
		sb.append(", productTypeName=" + productTypeName);
		sb.append(", pricingParam=" + pricingParam);
		sb.append(", deviceAssignable=" + deviceAssignable);
		sb.append(", totalCount=" + totalCount);
		sb.append(", assignedCount=" + assignedCount);
		sb.append(", retiredCount=" + retiredCount);
		sb.append(", availableCount=" + availableCount);
		sb.append(", isIrrevocable=" + isIrrevocable);
		sb.append(" ]");
		return sb.toString();
	}

	public String getAdamIdStr() {
		return adamIdStr;
	}

	public void setAdamIdStr(String adamIdStr) {
		this.adamIdStr = adamIdStr;
	}

	public int getAssignedCount() {
		return assignedCount;
	}

	public void setAssignedCount(int assignedCount) {
		this.assignedCount = assignedCount;
	}

	public int getAvailableCount() {
		return availableCount;
	}

	public void setAvailableCount(int availableCount) {
		this.availableCount = availableCount;
	}

	public int getRetiredCount() {
		return retiredCount;
	}

	public void setRetiredCount(int retiredCount) {
		this.retiredCount = retiredCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}

	public boolean isDeviceAssignable() {
		return deviceAssignable;
	}

	public void setDeviceAssignable(boolean deviceAssignable) {
		this.deviceAssignable = deviceAssignable;
	}

	public String getPricingParam() {
		return pricingParam;
	}

	public void setPricingParam(String pricingParam) {
		this.pricingParam = pricingParam;
	}

	/**
	 * Without this annotation Jackson would derive the name irrevocable from the is-prefixed
	 * getter and miss the JSON key isIrrevocable.
	 */
	@JsonProperty("isIrrevocable")
	public boolean isIrrevocable() {
		return isIrrevocable;
	}

	public void setIrrevocable(boolean isIrrevocable) {
		this.isIrrevocable = isIrrevocable;
	}
}
