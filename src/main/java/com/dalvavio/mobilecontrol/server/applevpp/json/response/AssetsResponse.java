package com.dalvavio.mobilecontrol.server.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.AssetJson;

import java.util.List;

/**
 * This class represents the response for multiple Api calls regarding assets
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetsResponse extends Response {

	/**
	 * Filled from the "assets" JSON field through setAssets. It stays null when the field is
	 * absent.
	 */
	private List<AssetJson> assets;

	/**
	 * Setter for assets
	 *
	 * @param assets
	 *            The list of assets
	 */
	public void setAssets(List<AssetJson> assets) {
		this.assets = assets;
	}

	/**
	 * Getter for assets
	 *
	 * @return List of Assets
	 */
	public List<AssetJson> getAssets() {
		return assets;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Apple VPP AssetsResponse ["); //$NON-NLS-1$
		// Only the count is logged, not the assets. A null list prints as 0, so a missing field
		// and an empty list look the same.
		sb.append("#assets=" + (getAssets() != null ? getAssets().size() : 0)); //$NON-NLS-1$
		sb.append(", status=" + this.getStatus()); //$NON-NLS-1$
		sb.append(", errorNumber=" + this.getErrorNumber()); //$NON-NLS-1$
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}

}
