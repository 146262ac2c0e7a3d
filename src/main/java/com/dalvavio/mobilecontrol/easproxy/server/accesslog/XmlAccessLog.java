/*
 * Buffers the newest access node per device in memory and merges the buffer into an XML file from
 * time to time. updateNode stores a node and, on first use, schedules a repeating task on a shared
 * Timer. That task calls commit only when nodes are pending. commit loads the existing file, or
 * moves an unreadable one aside, then drains the buffer under lock, merges it and writes the file.
 * If the write fails, the drained nodes go back into the buffer.
 */
package com.dalvavio.mobilecontrol.easproxy.server.accesslog;

import com.dalvavio.mobilecontrol.easproxy.server.EASProxyInstanceContext;
import com.dalvavio.mobilecontrol.easproxy.server.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlAccessLog implements AccessLog {

	/**
	 * One static Timer serves every instance, so all commit tasks run in turn on its single
	 * background thread.
	 */
	private static Timer timer = new Timer();
	private final Log logger;
	private Map<String, AccessNode> updatedNodes;
	private File xmlFile;
	private TimerTask commitTask;
	private long commitInterval;
	private EASProxyInstanceContext context;

	public XmlAccessLog(EASProxyInstanceContext context) {
		super();
		this.context = context;
		this.logger = LogUtil.createLogger(context, this.getClass());
		this.xmlFile =  new File(context.getConfiguration().getAccessLogFile());
		this.xmlFile.getAbsoluteFile().getParentFile().mkdirs();
		// The map is synchronized because updateNode runs on caller threads while commit runs on
		// the timer thread; commit still locks the map itself around copy-and-clear.
		this.updatedNodes = Collections.synchronizedMap(new HashMap<String, AccessNode>());
		// Minutes become milliseconds for both the first delay and the period, e.g. 5 gives
		// 1000*60*5 = 300000.
		this.commitInterval = 1000L*60*context.getConfiguration().getAccessLogCommitInterval(); // interval time is in minutes
	}

	@Override
	public boolean updateNode(AccessNode accessNode) {
		final String deviceId = accessNode.getDeviceId();
		if (deviceId != null) {
			// A later node for the same device replaces the earlier one; a node with a null device
			// id is not stored and false is returned.
			updatedNodes.put(deviceId, accessNode);
			// This unlocked check only avoids taking the lock; scheduleCommitTask checks again
			// under the lock so just one task is scheduled.
			if (commitTask == null)
				scheduleCommitTask();
			return true;
		}
		return false;
	}

	/**
	 * Schedules a repeating job to periodically check for new accessLog entries.
	 */
	private synchronized void scheduleCommitTask() {
		if (commitTask == null) {
			commitTask = new CommitTask();
			timer.schedule(commitTask, commitInterval, commitInterval);	
		}
	}

	private class CommitTask extends TimerTask {
		@Override
		public void run() {
			// With nothing pending, the file is not read or rewritten.
			if (updatedNodes.isEmpty())
				return;
			logger.debug("performing automatic commit for access log");
			try {
				commit();
			}
			catch (AccessLogException ale) {
				logger.warn("periodic save of access log failed.", ale);
			}
		}
	}

	@Override
	public Collection<AccessNode> getUpdatedNodes() {
		// The view is backed by the live map, so it shows later puts and the clear done by commit.
		return Collections.unmodifiableCollection(updatedNodes.values());
	}

	@Override
	public void commit() throws AccessLogException {
		AccessLogData fileContent = null;
		Serializer serializer = new Persister();
		logger.info("committing access log");
		if (xmlFile.exists()) {
			try {
				// The whole existing file is loaded so that pending nodes are merged into it
				// instead of replacing it.
				fileContent = serializer.read(AccessLogData.class, xmlFile);
			} catch (Exception e) {
				logger.warn(String.format("could not load data from file %s; maybe it is corrupted", xmlFile.getAbsolutePath()), e);
				logger.info("creating new access log");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss-S");
				File bakFile = new File(xmlFile.getParent(), 
						String.format("%s_%s", sdf.format(new Date()), xmlFile.getName()));
				// The unreadable file is moved aside under a time-prefixed name so the next write
				// starts a fresh file; if the rename fails, only a warning is logged.
				if (!this.xmlFile.renameTo(bakFile))
					logger.warn("could not rename file to "+bakFile.getAbsolutePath());	
				this.xmlFile =  new File(this.context.getConfiguration().getAccessLogFile());
			}
		}
		if (fileContent == null) {
			fileContent = new AccessLogData();
		}
		Map<String, AccessNode> tempNodes;
		synchronized(updatedNodes) {
			// Copying and clearing under the same lock means no update arriving between the two
			// steps is lost.
			tempNodes = new HashMap<String, AccessNode>(updatedNodes); // Clone map to persist its current state
			updatedNodes.clear();
		}
		try {
			fileContent.putAll(tempNodes);
			serializer.write(fileContent, xmlFile);
		} catch (Exception e) {
			// Restore original access log data not saved to file so far. Need to merge with nodes added to updatedNodes in the meantime. 
			synchronized(updatedNodes) {
				final Map<String, AccessNode> currentMap = new HashMap<String, AccessNode>(updatedNodes); // Copy nodes which were added in the meantime to a temp. map
				updatedNodes.clear();
				// Drained nodes go back first and nodes added meanwhile second, so a newer node
				// for a device wins over the one that failed to save.
				updatedNodes.putAll(tempNodes); // copy temp nodes back to the updatedNodes map
				updatedNodes.putAll(currentMap); // copy nodes stored in temp map back to the updatedNodes map
			}
			throw new AccessLogException(String.format("could not save data to file %s", xmlFile.getAbsolutePath()), e);
		} 
	}

}
