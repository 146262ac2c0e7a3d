/*
 * Keeps the access log's device entries as a map from device id to access node, and lets the
 * Simple XML framework read and write that map as the file's root element. Each map operation is
 * passed straight to an inner HashMap. XmlAccessLog.commit reads the existing file into this type,
 * merges pending nodes into it with putAll, and writes it back.
 */
package com.dalvavio.mobilecontrol.easproxy.server.accesslog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name="accesslog")
public class AccessLogData implements Map<String, AccessNode> {
	/**
	 * Each entry is written as an "access" element directly under the root, with its map key
	 * stored in a deviceId attribute, because inline=true leaves out a wrapping element around the
	 * entries.
	 */
	@ElementMap(entry="access", key="deviceId", inline=true, attribute=true)
	private Map<String, AccessNode> accessNodes;

	public AccessLogData() {
		super();
		accessNodes = new HashMap<String, AccessNode>();
	}

	@Override
	public int size() {
		return accessNodes.size();
	}

	@Override
	public boolean isEmpty() {
		return accessNodes.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return accessNodes.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return accessNodes.containsValue(value);
	}

	@Override
	public AccessNode get(Object key) {
		return accessNodes.get(key);
	}

	@Override
	public AccessNode put(String key, AccessNode value) {
		return accessNodes.put(key, value);
	}

	@Override
	public AccessNode remove(Object key) {
		return accessNodes.remove(key);
	}

	@Override
	public void putAll(Map<? extends String, ? extends AccessNode> m) {
		accessNodes.putAll(m);
	}

	@Override
	public void clear() {
		accessNodes.clear();
	}

	@Override
	public Set<String> keySet() {
		return accessNodes.keySet();
	}

	@Override
	public Collection<AccessNode> values() {
		return accessNodes.values();
	}

	@Override
	public Set<Map.Entry<String, AccessNode>> entrySet() {
		return accessNodes.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		return accessNodes.equals(o);
	}

	@Override
	public int hashCode() {
		return accessNodes.hashCode();
	}


}
