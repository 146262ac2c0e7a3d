package com.dalvavio.mobilecontrol.easproxy.server.accesslog;

import java.util.Collection;

/**
 * Collects access records in memory until commit writes them to persistent storage.
 */
public interface AccessLog {
	boolean updateNode(AccessNode accessNode);
	Collection<AccessNode> getUpdatedNodes();
	/**
	 * saves data to persistent storage.
	 * @throws AccessLogException
	 */
	void commit() throws AccessLogException;
	
}
