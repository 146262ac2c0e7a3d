/*
 * Checks that DatabaseGateway reports a single positive used-space figure for the mdm schema on
 * MariaDB.
 */
package com.dalvavio.mobilecontrol.server.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.dalvavio.testsupport.ServerContainer;

public class DatabaseGatewayContainerTest {

	@Test
	public void databaseGatewayReportsTheUsedSpaceOfTheMariaDbSchema() throws Exception {
		List<Number> usedSpace = ServerContainer.lookup(DatabaseGateway.class).getMYsqlUsedSpace("mdm");
		assertEquals(1, usedSpace.size());
		// The list is the failure message, so a zero or negative figure shows its content.
		assertTrue(usedSpace.toString(), usedSpace.get(0).doubleValue() > 0);
	}
}
