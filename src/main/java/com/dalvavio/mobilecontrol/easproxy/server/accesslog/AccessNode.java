package com.dalvavio.mobilecontrol.easproxy.server.accesslog;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Latest access record for one device, stored as an "access" element. deviceId, accessDate and
 * accessPermission are required attributes and user is optional. The denied and error messages are
 * optional child elements.
 */
public class AccessNode {
	@Attribute(name="deviceId")
	private String  deviceId;
	@Attribute(name="user", required=false)
	private String user;
	@Attribute(name="accessDate")
	private String accessDate;
	@Attribute(name="accessPermission")
	private String accessPermission;
	@Element(required=false)
	private String deniedMessage;
	@Element(required=false)
	private String errorMessage;

	/**
	 * The argument order differs from the assignment order: user is the second argument.
	 */
	public AccessNode(String deviceId, String user, String accessDate, String accessPermission, String deniedMessage, String errorMessage) {
		super();
		this.deviceId = deviceId;
		this.accessDate = accessDate;
		this.accessPermission = accessPermission;
		this.deniedMessage = deniedMessage;
		this.errorMessage = errorMessage;
		this.user = user;
	}

	/**
	 * Blank constructor for serialisation purpose.
	 */
	public AccessNode() {
		super();
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @return the accessDate
	 */
	public String getAccessDate() {
		return accessDate;
	}

	/**
	 * @param accessDate the accessDate to set
	 */
	public void setAccessDate(String accessDate) {
		this.accessDate = accessDate;
	}

	/**
	 * @return the accessPermission
	 */
	public String getAccessPermission() {
		return accessPermission;
	}

	/**
	 * @param accessPermission the accessPermission to set
	 */
	public void setAccessPermission(String accessPermission) {
		this.accessPermission = accessPermission;
	}

	/**
	 * @return the deniedMessage
	 */
	public String getDeniedMessage() {
		return deniedMessage;
	}

	/**
	 * @param deniedMessage the deniedMessage to set
	 */
	public void setDeniedMessage(String deniedMessage) {
		this.deniedMessage = deniedMessage;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}	

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// Messages are left out of the string form.
		return String.format("AccessNode [deviceId: %s, user: %s, permission: %s, date: %s]", deviceId, user, accessPermission, accessDate);
	}

	/**
	 * Hash rests on deviceId alone, matching equals, and a null deviceId hashes to 0. Example: a
	 * deviceId hash of 5 gives 17 + 37 * 5 = 202.
	 */
	@Override
	public int hashCode() {
		if (deviceId == null)
			return 0;
		return 17 + 37 * deviceId.hashCode();

	}

	/**
	 * Nodes are equal when their device ids match, whatever their user, date or permission. Two
	 * nodes with null device ids are equal.
	 */
	@Override
	public boolean equals(Object obj) {		
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof AccessNode))
			return false;

		AccessNode other = (AccessNode)obj;

		if (deviceId == null)
			return other.deviceId == null;
		return deviceId.equals(other.deviceId);
	}

}
