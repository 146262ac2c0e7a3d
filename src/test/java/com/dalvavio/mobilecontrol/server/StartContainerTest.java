/*
 * Runs against the deployed server through ServerContainer lookups and checks what its startup
 * left behind. The cluster node controller is checked for master election and a heartbeat row in
 * the test database. Repeated manifest reads are checked for leaking file handles. The common
 * resource provider is checked for resolving files under the stub resource folder and for
 * rejecting unknown folders.
 */
package com.dalvavio.mobilecontrol.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.cluster.ClusterNodeController;
import com.dalvavio.mobilecontrol.server.exception.ResourceNotFoundException;
import com.dalvavio.mobilecontrol.server.tools.CommonResourceProvider;
import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * The start of the server module: the startup beans run on deployment.
 */
public class StartContainerTest {

	@Test
	public void clusterNodeControllerWritesTheHeartbeatAndBecomesMaster() throws Exception {
		ClusterNodeController controller = ServerContainer.lookup(ClusterNodeController.class);
		// The single node in the test becomes master, and the name it reports is the one stored
		// under core.masterNode.
		assertTrue(controller.isMasterNode());
		String node = controller.getRandomActiveNodeName();
		assertEquals(node, TestDatabase.query("SELECT value FROM mdm_system WHERE paramkey='core.masterNode'").get(0).get(0));
		// The heartbeat row for that node records the running JVM's java.version.
		List<List<Object>> heartbeat = TestDatabase.query("SELECT javaversion FROM nodeinformation WHERE nodename=?", node);
		assertEquals(System.getProperty("java.version"), heartbeat.get(0).get(0));
	}

	@Test
	public void readingTheVersionFromTheManifestsLeavesNoFileOpen() throws Exception {
		// src/test/resources/META-INF/MANIFEST.MF puts a manifest on the class path as a plain file
		int open = new File("/proc/self/fd").list().length;
		// Each entry under /proc/self/fd is an open descriptor of this process, so an equal count
		// after five reads means no read left a file open; this works only on Linux.
		for (int i = 0; i < 5; i++) {
			ClusterNodeController.getSmcVersion();
		}
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test
	public void commonResourceProviderServesTheFilesOfTheResourceFolder() throws Exception {
		CommonResourceProvider provider = ServerContainer.lookup(CommonResourceProvider.class);
		// The relative path resolves against the working directory, and the provider is expected
		// to return the same absolute path.
		File readme = new File("stubs/wildfly/resources/adminui/README.txt");
		assertEquals(readme.getAbsolutePath(), provider.getResourcePath("adminui", "README.txt"));
		assertArrayEquals(Files.readAllBytes(readme.toPath()), provider.getResourceAsBytes("adminui", "README.txt"));
		// A folder name the provider does not know ends in ResourceNotFoundException rather than a
		// path.
		try {
			provider.getResourcePath("unknown", "README.txt");
			fail("an unknown folder is found");
		} catch (ResourceNotFoundException expected) {
		}
	}
}
