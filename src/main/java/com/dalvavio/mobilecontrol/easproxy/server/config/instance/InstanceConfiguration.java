package com.dalvavio.mobilecontrol.easproxy.server.config.instance;

import com.dalvavio.mobilecontrol.easproxy.server.config.MisconfigurationException;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.InstanceDefinition;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.ServiceConfiguration;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;

/**
 *  This class aggregates configuration values of a proxy instance.
 *
 */
public class InstanceConfiguration {
	/**
	 * These are the strings parseStringToBoolean accepts as true. "1" must match exactly; the
	 * others ignore case.
	 */
	public static final String VALUE_ENABLED = "1";
	public static final String VALUE_TRUE= "true";
	public static final String VALUE_YES = "yes";
	/**
	 * This array is shared by every instance that falls back to it, so it must not be modified.
	 */
	public static final String[] DEFAULT_ENABLED_SSL_PROTOCOLS = {"TLSv1.2", "TLSv1.1", "TLSv1"};

	private String bindHost; // hostname for binding the proxy listener socket
	private int bindPort; // port for binding the proxy listener socket
	private boolean bindSSLEnabled; // flag if communication on listener side should be SSL encrypted
	private String destinationHost; // name of destination host to forward requests
	private int destinationPort; // port of destination for forwarding of requests
	private boolean destinationSSLEnabled; // flag if communication with destination should be SSL encrypted
	private boolean verificationEnabled; // flag if connection to destination should be verified
	private String accessLogFile;  // file name of device access log file
	private int responseCodeInternalError; // HTTP response code for internal error
	private int responseCodeAccessDenied; // HTTP response code for access denied by server groups
	private boolean inboundAuthAvailable; // flag, if client authentication is available
	private boolean inboundAuthRequired; // flag, if client authentication is required
	private int accessLogCommitInterval;  // interval in which pending access log modifications will be committed to persistent storage
	private boolean travelerSupportEnabled; // flag controlling if PIM ads by Traveler should cause requests to remote EAS servlet
	private String remoteEasServletUrl; // URL of remote EAS servlet for configuration data retrieval  
	private String remoteEasServletCertPath; // path to X.509 certificate file for authentication against remote EAS servlet
	private long initialKeystorePwdSeed; // initial data for calculating the password for accessing the keystore created by the instance
	private String[] enabledSSLProtocols; // names of enabled SSL protocols, if SSL may be used for inbound/outbound communication
	private String[] enabledCipherSuites; // names of enabled Cipher suites, if SSL may be used for inbound/outbound communication
	private List<String> whitelistedUserAgents; // list of whitelisted user agents
	private final InstanceDefinition instanceDefinition; // instance definition this configuration belongs to
			
	/**
	 * This constructor creates an instance configuration. The mandatory values required are either taken from the service configuration or the instance definition.
	 * @param instanceDefinition
	 * @param serviceConfiguration
	 * @throws MisconfigurationException
	 */
	public InstanceConfiguration(InstanceDefinition instanceDefinition, ServiceConfiguration serviceConfiguration) throws MisconfigurationException {
		super();
		this.instanceDefinition = instanceDefinition;
		// Most values come from the instance definition. bindSSLEnabled, inboundAuthAvailable, SSL
		// protocols and cipher suites are service-wide. The constructor ends with validate, so a
		// constructed object has passed its checks.
		accessLogFile = instanceDefinition.getAccessLogFile();
		bindHost = instanceDefinition.getBindHost();
		bindPort = instanceDefinition.getBindPort();
		bindSSLEnabled = parseStringToBoolean(serviceConfiguration.getBindSSLEnabled());
		destinationHost = instanceDefinition.getDestinationHost();
		destinationPort = instanceDefinition.getDestinationPort();
		// Null or unrecognised flag strings mean false.
		destinationSSLEnabled = parseStringToBoolean(instanceDefinition.getDestinationSSLEnabled());
		responseCodeAccessDenied = instanceDefinition.getResponseCodeAccessDenied();
		responseCodeInternalError = instanceDefinition.getResponseCodeInternalError();
		verificationEnabled = parseStringToBoolean(instanceDefinition.getVerificationEnabled());
		accessLogCommitInterval = instanceDefinition.getAccessLogCommitInterval();
		travelerSupportEnabled = parseStringToBoolean(instanceDefinition.getTravelerSupportEnabled());
		inboundAuthAvailable = parseStringToBoolean(serviceConfiguration.getInboundAuthAvailable());
		inboundAuthRequired = parseStringToBoolean(instanceDefinition.getInboundAuthRequired());
		remoteEasServletCertPath = instanceDefinition.getRemoteEasServletCertPath();
		remoteEasServletUrl = instanceDefinition.getRemoteEasServletUrl();
		initialKeystorePwdSeed = instanceDefinition.getCreationTimestamp();
		whitelistedUserAgents = instanceDefinition.getWhitelistedUserAgents();
		// if no specific SSL protocols were defined we will provide default ones...
		if (serviceConfiguration.getEnabledSSLProtocols() == null || serviceConfiguration.getEnabledSSLProtocols().isEmpty() ) {
			// A null or empty setting uses the defaults. Otherwise the value is split on ';', e.g.
			// "TLSv1.2;TLSv1.1" gives two protocols. Entries are not trimmed.
			enabledSSLProtocols = DEFAULT_ENABLED_SSL_PROTOCOLS;
		}
		else {
			//... otherwise we will allow only provided ones:
			enabledSSLProtocols = serviceConfiguration.getEnabledSSLProtocols().split(";");
		}
		try {
			// A missing default SSL context is reported as a configuration error.
			enabledCipherSuites = createSupportedCipherSuites( serviceConfiguration.getEnabledCipherSuites());
		} catch (NoSuchAlgorithmException e) {
			throw new MisconfigurationException(e);
		}
		validate();
	}

	/**
	 * Returns the configured cipher suites the default SSL engine supports, in the engine's order
	 * rather than the configured order. The list is comma-separated, unlike the ';' used for
	 * protocols. An empty setting returns the suites the engine enables by default. A setting naming
	 * none that are supported returns an empty array.
	 */
	private String[] createSupportedCipherSuites(
			String cipherSuitesSetting) throws NoSuchAlgorithmException {
		// only those cipher specs will be enabled which: 
		// (a) was prvided on configuration and 
		// (b) which is supported by the local SSL engine
		List<String> supportedSuites = new ArrayList<String>();
		// The set drops duplicates and gives fast lookups.
		Set<String> configuredSuites = new HashSet<String>();
		//if list of CS was not provided on configuration...
		if (cipherSuitesSetting.isEmpty()) {
			// ...use those which are enabled locally by default
			return SSLContext.getDefault().createSSLEngine().getEnabledCipherSuites();
		}
		// otherwise we will check if configured CS is supported locally. 
		StringTokenizer st = new StringTokenizer(cipherSuitesSetting, ",");
		// Tokens are trimmed, so "A, B" matches suites A and B. Empty tokens between consecutive
		// commas are skipped.
		while (st.hasMoreTokens()) {
			configuredSuites.add(st.nextToken().trim());
		}
		
		// Walking the engine's list drops names it does not support.
		for (String s: SSLContext.getDefault().createSSLEngine().getSupportedCipherSuites()) {
			if (configuredSuites.contains(s))
				supportedSuites.add(s);
		}		
		return supportedSuites.toArray(new String[supportedSuites.size()]);
	}

	/**
	 * Checks if all required values are set.
	 * @throws MisconfigurationException
	 */
	public void validate() throws MisconfigurationException {
		// Hosts and the access log file are checked after trimming. The cert path and URL are only
		// checked for being empty.
		if (bindHost == null || bindHost.trim().isEmpty())
			throw new MisconfigurationException("required configuration 'bindHost' is missing");

		// Ports must lie in 1..65535.
		if (bindPort <= 0 || bindPort > 65535)
			throw new MisconfigurationException("required configuration 'bindPort' is out of range, allowed range is [0..65535] but value is "+bindPort);

		if (destinationHost == null || destinationHost.trim().isEmpty())
			throw new MisconfigurationException("required configuration 'destinationHost' is missing");

		if (destinationPort <= 0 || destinationPort > 65535)
			throw new MisconfigurationException("required configuration 'destinationPort' is out of range, allowed range is [0..65535] but value is "+destinationPort);		

		if (accessLogFile == null ||accessLogFile.trim().length() < 1)
			throw new MisconfigurationException("required configuration 'accessLogFile' is missing");

		if (remoteEasServletCertPath == null || remoteEasServletCertPath.isEmpty())
			throw new MisconfigurationException("required configuration 'remoteEasServletCertPath' is missing");

		if (remoteEasServletUrl == null || remoteEasServletUrl.isEmpty())
			throw new MisconfigurationException("required configuration 'remoteEasServletUrl' is missing");

		if (accessLogCommitInterval <= 0)
			throw new MisconfigurationException("required configuration 'accessLogCommitInterval' must be a positive number of minutes but value is "+accessLogCommitInterval);

		if (enabledSSLProtocols == null || enabledSSLProtocols.length == 0)
			throw new MisconfigurationException("required configuration 'enabledSSLProtocols' is missing");

	}

	/**
	 * 
	 * @param value
	 * @return <code>true</code> if <code>value</code> is one of the valid 'positive' values (upper/lower case is ignored), <code>false</code> otherwise
	 */
	public static boolean parseStringToBoolean(String value) {
		// Null yields false, since equals and equalsIgnoreCase return false for null. Example:
		// "YES" and "True" give true, "on" and "0" give false.
		boolean returnValue = false;
		returnValue |= VALUE_ENABLED.equals(value);
		returnValue |= VALUE_TRUE.equalsIgnoreCase(value);
		returnValue |= VALUE_YES.equalsIgnoreCase(value);
		return returnValue;
	}

	/**
	 * @return the bindHost
	 */
	public String getBindHost() {
		return bindHost;
	}

	/**
	 * @return the bindPort
	 */
	public int getBindPort() {
		return bindPort;
	}

	/**
	 * @return the bindSSLEnabled
	 */
	public boolean isBindSSLEnabled() {
		return bindSSLEnabled;
	}

	/**
	 * @return the destinationHost
	 */
	public String getDestinationHost() {
		return destinationHost;
	}

	/**
	 * @return the destinationPort
	 */
	public int getDestinationPort() {
		return destinationPort;
	}

	/**
	 * @return the destinationSSLEnabled
	 */
	public boolean isDestinationSSLEnabled() {
		return destinationSSLEnabled;
	}

	/**
	 * @return the verificationEnabled
	 */
	public boolean isVerificationEnabled() {
		return verificationEnabled;
	}

	/**
	 * @return the inboundAuthAvailable
	 */
	public boolean isInboundAuthAvailable() {
		return inboundAuthAvailable;
	}

	/**
	 * @return the inboundAuthRequired
	 */
	public boolean isInboundAuthRequired() {
		return inboundAuthRequired;
	}

	/**
	 * @return the accessLogFile
	 */
	public String getAccessLogFile() {
		return accessLogFile;
	}

	/**
	 * @return the responseCodeInternalError
	 */
	public int getResponseCodeInternalError() {
		return responseCodeInternalError;
	}

	/**
	 * @return the responseCodeAccessDenied
	 */
	public int getResponseCodeAccessDenied() {
		return responseCodeAccessDenied;
	}

	/**
	 * @return the instanceDefinition
	 */
	public InstanceDefinition getInstanceDefinition() {
		return instanceDefinition;
	}

	/**
	 * @return the requestDumpEnabled
	 */
	public boolean isRequestDumpEnabled() {
		// Always false; no field backs it.
		return false;
	}

	/**
	 * @return the accessLogCommitInterval
	 */
	public int getAccessLogCommitInterval() {
		// Minutes; XmlAccessLog multiplies this by 60000 to get milliseconds.
		return accessLogCommitInterval;
	}

	/**
	 * @return the travelerSupportEnabled
	 */
	public boolean isTravelerSupportEnabled() {
		return travelerSupportEnabled;
	}

	/**
	 * @return the remoteEasServletUrl
	 */
	public String getRemoteEasServletUrl() {
		return remoteEasServletUrl;
	}

	/**
	 * @return the remoteEasServletCertPath
	 */
	public String getRemoteEasServletCertPath() {
		return remoteEasServletCertPath;
	}

	/**
	 * @return the initialKeystorePwdSeed
	 */
	public long getInitialKeystorePwdSeed() {
		return initialKeystorePwdSeed;
	}

	/**
	 * @return the enabledSSLProtocols
	 */
	public String[] getEnabledSSLProtocols() {
		// Returns the internal array. With defaults this is the shared
		// DEFAULT_ENABLED_SSL_PROTOCOLS, so changes to it reach every instance.
		return enabledSSLProtocols;
	}

	/**
	 * @return the whitelistedUserAgents
	 */
	public List<String> getWhitelistedUserAgents() {
		return whitelistedUserAgents;
	}

	public String[] getEnabledCipherSuites() {
		return enabledCipherSuites;
	}

}
