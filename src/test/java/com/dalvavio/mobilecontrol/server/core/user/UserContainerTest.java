/*
 * Checks UserList counts and deletes of the SGN sync flag and UserGateway.findById on customers
 * 3200 and 3201. The flag count covers the whole database, so the test reads a baseline first and
 * asserts against that baseline.
 */
package com.dalvavio.mobilecontrol.server.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * UserList and UserGateway in the container, on customers 3200 and 3201.
 */
public class UserContainerTest {

	@Test
	public void usersAreCountedFoundAndLoseTheirSgnSyncFlags() throws Exception {
		UserList list = ServerContainer.lookup(UserList.class);
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (3200, 'customer-3200'), (3201, 'customer-3201')");
		TestDatabase.update("INSERT INTO users (userid, customerid, displayname) VALUES (3200, 3200, 'Ann'), (3201, 3200, 'Bob'), (3202, 3201, 'Cid')");
		// The baseline is read before this test's flags are added, because other rows in the
		// shared database may already carry the flag.
		long flags = list.countUsersWithSgnSyncFlagProperty();
		// Users 3200 and 3202 get the flag; user 3201's property has another key and must not be
		// counted or deleted.
		TestDatabase.update("INSERT INTO userproperty (userid, propertykey, value) VALUES (3200, ?, 'true'), (3202, ?, 'true'), (3201, 'other', 'x')",
				UserPropertyKeys.SGN_KEYRING_SYNC, UserPropertyKeys.SGN_KEYRING_SYNC);
		// Customer 3200 has Ann and Bob; Cid belongs to 3201.
		assertEquals(2, list.countUsers(3200));
		assertEquals(Long.valueOf(flags + 2), list.countUsersWithSgnSyncFlagProperty());

		list.deleteSgnSyncFlagProperties();
		// The delete clears the flag for every user, so the total drops to zero, not just to the
		// baseline.
		assertEquals(Long.valueOf(0), list.countUsersWithSgnSyncFlagProperty());
		// Only user 3201's other property survives.
		assertEquals(1, TestDatabase.query("SELECT 1 FROM userproperty WHERE userid BETWEEN 3200 AND 3202").size());

		UserGateway gateway = ServerContainer.lookup(UserGateway.class);
		assertEquals("Bob", gateway.findById(3201).getDisplayName());
		// An unknown id gives null rather than an exception.
		assertNull(gateway.findById(3299));
	}
}
