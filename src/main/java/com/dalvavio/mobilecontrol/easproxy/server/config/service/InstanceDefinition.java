/*
 * Simple XML maps each attribute by field name onto a private field. The whitelisted user agents
 * come from repeated whitelistedUserAgent elements placed directly inside the instance element.
 * Nothing is converted or checked here: flags stay strings and missing numbers stay 0, so the
 * getters return the raw values.
 */
package com.dalvavio.mobilecontrol.easproxy.server.config.service;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * One "instance" element of the service configuration file. Missing values are left to the
 * validation of the instance configuration, which names them.
 */
public class InstanceDefinition {
	/**
	 * Every int and long attribute here is 0 when absent.
	 */
	@Attribute(required = false)
	private int instanceId;
	@Attribute(required = false)
	private String instanceName;
	/**
	 * Milliseconds since epoch; seeds the password of the keystore at remoteEasServletCertPath and
	 * the key that encrypts sslCertificatePassword.
	 */
	@Attribute(required = false)
	private long creationTimestamp;
	@Attribute(required = false)
	private String bindHost;
	@Attribute(required = false)
	private int bindPort;
	/**
	 * PKCS12 keystore of the listener, used when the service enables SSL on the listener side.
	 */
	@Attribute(required = false)
	private String sslCertificateFile;
	/**
	 * Password of sslCertificateFile, encrypted with ConfigEncrypter.encryptKeystorePwd and
	 * creationTimestamp.
	 */
	@Attribute(required = false)
	private String sslCertificatePassword;
	/**
	 * Kept as a string, not a boolean; how its text is read is left to the instance configuration.
	 */
	@Attribute(required = false)
	private String inboundAuthRequired;
	@Attribute(required = false)
	private String destinationHost;
	/**
	 * No range is checked here; a missing port reads as 0.
	 */
	@Attribute(required = false)
	private int destinationPort;
	@Attribute(required = false)
	private String destinationSSLEnabled;
	@Attribute(required = false)
	private String verificationEnabled;
	/**
	 * An HTTP status code; 0 when absent.
	 */
	@Attribute(required = false)
	private int responseCodeAccessDenied;
	@Attribute(required = false)
	private int responseCodeInternalError;
	@Attribute(required = false)
	private String accessLogFile;
	/**
	 * Minutes.
	 */
	@Attribute(required = false)
	private int accessLogCommitInterval;
	@Attribute(required = false)
	private String travelerSupportEnabled;
	@Attribute(required = false)
	private String remoteEasServletUrl;
	@Attribute(required = false)
	private String remoteEasServletCertPath;
	@ElementList(entry = "whitelistedUserAgent", inline = true, required = false)
	private List<String> whitelistedUserAgents = new ArrayList<String>();

	public int getInstanceId() {
		return instanceId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public String getBindHost() {
		return bindHost;
	}

	public int getBindPort() {
		return bindPort;
	}

	public String getSslCertificateFile() {
		return sslCertificateFile;
	}

	public String getSslCertificatePassword() {
		return sslCertificatePassword;
	}

	public String getInboundAuthRequired() {
		return inboundAuthRequired;
	}

	public String getDestinationHost() {
		return destinationHost;
	}

	public int getDestinationPort() {
		return destinationPort;
	}

	public String getDestinationSSLEnabled() {
		return destinationSSLEnabled;
	}

	public String getVerificationEnabled() {
		return verificationEnabled;
	}

	public int getResponseCodeAccessDenied() {
		return responseCodeAccessDenied;
	}

	public int getResponseCodeInternalError() {
		return responseCodeInternalError;
	}

	public String getAccessLogFile() {
		return accessLogFile;
	}

	public int getAccessLogCommitInterval() {
		return accessLogCommitInterval;
	}

	public String getTravelerSupportEnabled() {
		return travelerSupportEnabled;
	}

	public String getRemoteEasServletUrl() {
		return remoteEasServletUrl;
	}

	public String getRemoteEasServletCertPath() {
		return remoteEasServletCertPath;
	}

	public List<String> getWhitelistedUserAgents() {
		// Returns the field itself, so a caller's changes show in this definition.
		return whitelistedUserAgents;
	}

	@Override
	public String toString() {
		// Leaves out the password, certificate paths and servlet settings. This text also appears
		// in EASProxyService's start error message.
		return String.format("InstanceDefinition [id: %d, name: %s, bind: %s:%d, destination: %s:%d]", instanceId,
				instanceName, bindHost, bindPort, destinationHost, destinationPort);
	}
}
