/*
 * Checks that the container's call timing reaches MonitorSink by summing call counts from its
 * statistics, which are keyed by a string ending in Class#method. One test makes two direct calls
 * and compares the counts before and after, so earlier calls in the JVM don't matter. The other
 * test polls until both ClusterNodeController timers have been counted.
 */
package com.dalvavio.mobilecontrol.server.monitoring;

import static org.junit.Assert.assertEquals;

import java.util.LongSummaryStatistics;
import java.util.Map;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.cluster.ClusterNodeController;
import com.dalvavio.mobilecontrol.server.database.DatabaseGateway;
import com.dalvavio.testsupport.ServerContainer;

/**
 * DebugMethodCallInterceptor times the calls and timer runs of the beans into MonitorSink, which
 * ServerContainer switches on.
 */
public class MonitoringContainerTest {

	private static long count(Map<String, LongSummaryStatistics> statistics, String classAndMethod) {
		// Sums over every key with this ending because the key prefix isn't fixed; the result is 0
		// when no key matches.
		return statistics.entrySet().stream().filter(entry -> entry.getKey().endsWith(classAndMethod))
				.mapToLong(entry -> entry.getValue().getCount()).sum();
	}

	@Test
	public void debugMethodCallInterceptorRecordsEachCall() throws Exception {
		MonitorSink sink = ServerContainer.lookup(MonitorSink.class);
		DatabaseGateway gateway = ServerContainer.lookup(DatabaseGateway.class);
		// Read before the calls, since the statistics keep counts from the whole JVM run.
		long before = count(sink.getStatistics(), "DatabaseGateway#getMYsqlUsedSpace");
		gateway.getMYsqlUsedSpace("mdm");
		gateway.getMYsqlUsedSpace("mdm");
		assertEquals(before + 2, count(sink.getStatistics(), "DatabaseGateway#getMYsqlUsedSpace"));
	}

	/** The timers run at seconds 20 and 40 of every minute; the interceptor times them too. */
	@Test(timeout = 90000)
	public void clusterNodeControllerTimersRun() throws Exception {
		ServerContainer.lookup(ClusterNodeController.class);
		MonitorSink sink = ServerContainer.lookup(MonitorSink.class);
		// Polls once a second until both timers have a count; the 90-second timeout spans more
		// than one full minute, which contains both second 20 and second 40.
		while (count(sink.getStatistics(), "ClusterNodeController#updateNodeInformation") == 0
				|| count(sink.getStatistics(), "ClusterNodeController#reloadNodeInformation") == 0) {
			Thread.sleep(1000);
		}
	}
}
