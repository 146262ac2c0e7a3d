/*
 * Keeps the settings in memory as a map that readConfiguration replaces as a whole. The methods
 * marked IgnoreMDMSystemRefresh are left out of the interceptor's refresh check. getJbossNodeName
 * does not touch the cache at all.
 */
package com.dalvavio.mobilecontrol.server.configuration;

import com.dalvavio.mobilecontrol.server.configuration.MdmSystemRefreshInterceptor.IgnoreMDMSystemRefresh;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Singleton;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * The system configuration: the entries of mdm_system, cached until the update token stored under
 * core.lastMdmSystemUpdateToken changes (MdmSystemRefreshInterceptor reloads them then), and the
 * name of this cluster node.
 */
@Singleton
@Interceptors(MdmSystemRefreshInterceptor.class)
public class MdmSystemConfiguration implements Serializable {

	private static final long serialVersionUID = 2830744313036917716L;

	private static final String JBOSS_NODE_NAME = "jboss.node.name";

	private static final String LAST_MDM_SYSTEM_UPDATE_TOKEN = "core.lastMdmSystemUpdateToken";

	@PersistenceContext
	private EntityManager em;

	private Map<String, String> configuration = new ConcurrentHashMap<>();

	/** The token the cached entries were read with; null before the first read. */
	private String lastMdmSystemUpdateToken;

	/**
	 * Reads all mdm_system entries into the cache, and the update token with them ("0" when it is
	 * not stored, as MdmSystemRefreshInterceptor counts it).
	 */
	@IgnoreMDMSystemRefresh
	public void readConfiguration() {
		// The rows are read into a fresh map that is then swapped in, so a reader sees either the
		// old entries or the new ones, never a mix.
		Map<String, String> entries = new ConcurrentHashMap<>();
		for (MdmSystem entry : em.createQuery("select this from MdmSystem this", MdmSystem.class).getResultList()) {
			// ConcurrentHashMap rejects null values, so rows with a null value are left out of the
			// cache.
			if (entry.getValue() != null) {
				entries.put(entry.getParamKey(), entry.getValue());
			}
		}
		configuration = entries;
		// The token is read from the new map. For example, with token "7" stored the field becomes
		// "7".
		lastMdmSystemUpdateToken = entries.containsKey(LAST_MDM_SYSTEM_UPDATE_TOKEN)
				? entries.get(LAST_MDM_SYSTEM_UPDATE_TOKEN) : "0";
	}

	@IgnoreMDMSystemRefresh
	public String getLastMdmSystemUpdateToken() {
		return lastMdmSystemUpdateToken;
	}

	/**
	 * @return the node name the application server runs under (system property jboss.node.name),
	 *         by default the host name, as in WildFly
	 */
	public String getJbossNodeName() {
		String nodeName = System.getProperty(JBOSS_NODE_NAME);
		// The system property wins. Without it, the local host name is used, and if that cannot be
		// resolved, the fixed name localhost.
		if (nodeName == null) {
			try {
				nodeName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				nodeName = "localhost";
			}
		}
		return nodeName;
	}
}
