/*
 * Maps the proxy service's XML configuration onto fields through Simple XML annotations. Shared
 * settings come from optional attributes of the root element, and each instance comes from a
 * repeated child element. The getters return the raw strings as read, so callers parse the flags
 * and lists themselves.
 */
package com.dalvavio.mobilecontrol.easproxy.server.config.service;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the service configuration file: the settings shared by all instances as attributes of
 * the "easproxy" element, and one "instance" element per {@link InstanceDefinition}. Flags are
 * strings ("1", "true" or "yes" mean true).
 */
@Root(name = "easproxy")
public class ServiceConfiguration {
	/**
	 * Nothing sets an optional attribute that the file leaves out, so the field stays null.
	 */
	@Attribute(required = false)
	private String bindSSLEnabled;
	@Attribute(required = false)
	private String inboundAuthAvailable;
	/**
	 * Protocol names separated by ';'; none means TLSv1.2, TLSv1.1 and TLSv1.
	 */
	@Attribute(required = false)
	private String enabledSSLProtocols;
	/**
	 * Cipher suite names separated by ','; none means the suites the JVM enables by default.
	 */
	@Attribute(required = false)
	private String enabledCipherSuites = "";
	/**
	 * Inline, so the instance elements sit directly under the root element, with no wrapping list
	 * element.
	 */
	@ElementList(entry = "instance", inline = true)
	private List<InstanceDefinition> instanceDefinitions;

	public String getBindSSLEnabled() {
		return bindSSLEnabled;
	}

	public String getInboundAuthAvailable() {
		return inboundAuthAvailable;
	}

	public String getEnabledSSLProtocols() {
		return enabledSSLProtocols;
	}

	public String getEnabledCipherSuites() {
		return enabledCipherSuites;
	}

	public List<InstanceDefinition> getInstanceDefinitions() {
		return instanceDefinitions;
	}
}
