package com.dalvavio.mobilecontrol.easproxy.server;

/**
 * <p>
 * Caching object for device ids.
 * </p>
 * 
 */
public final class DeviceIdCachingObject {

	/**
	 * Milliseconds since epoch, as compared with System.currentTimeMillis().
	 */
	private long expirationDate;

	private boolean allowed;

	private String deviceId;

	/**
	 * Default constructor of a device id.
	 * 
	 * @param deviceId
	 *            id of the device
	 * @param allowed
	 *            <code>true</code> if the device is allowed to send traffic to
	 *            eas proxy, <code>false</code> otherwise
	 * @param expirationDate
	 *            expiration date in milliseconds since epoch
	 */
	public DeviceIdCachingObject(final String deviceId, final boolean allowed, final long expirationDate) {
		this.deviceId = deviceId;
		this.allowed = allowed;
		this.expirationDate = expirationDate;
	}

	/**
	 * Check if this object has expired.
	 * 
	 * @return <code>true</code> if the expiration date has passed,
	 *         <code>false</code> otherwise
	 */
	public boolean isExpired() {
		// The comparison is strict, so the object still counts as valid at exactly expirationDate.
		return System.currentTimeMillis() > this.expirationDate;
	}

	/**
	 * Get the allowed state of the device (server acess, even if expired date
	 * of this object is reached).
	 * 
	 * @return <code>true</code> if device is allowed to access the server.
	 *         <code>false</code> otherwise
	 */
	public boolean isAllowed() {
		// Returned regardless of expiry; callers must check isExpired themselves.
		return this.allowed;
	}

	/**
	 * Get the cached device id.
	 * 
	 * @return string with device id
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * Get the expiration date of this object.
	 * 
	 * @return expiration date in milliseconds since epoch
	 */
	public long getExpirationDate() {
		return expirationDate;
	}

}
