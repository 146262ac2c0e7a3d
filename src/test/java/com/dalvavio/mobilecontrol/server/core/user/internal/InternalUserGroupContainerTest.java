/*
 * Checks internal user groups of customer 3100. InternalUserGroupList lists groups and finds them
 * by name, and InternalUserGroupGateway saves, finds and deletes them and returns or creates SSP
 * groups. Names are unique per customer. The final table checks the rename, the delete and the SSP
 * group created along the way.
 */
package com.dalvavio.mobilecontrol.server.core.user.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * InternalUserGroupList and InternalUserGroupGateway in the container, on customer 3100.
 */
public class InternalUserGroupContainerTest {

	@Test
	public void groupsAreListedFoundSavedAndDeleted() throws Exception {
		InternalUserGroupList list = ServerContainer.lookup(InternalUserGroupList.class);
		InternalUserGroupGateway gateway = ServerContainer.lookup(InternalUserGroupGateway.class);
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (3100, 'customer-3100')");
		// sales is inserted first with the higher id, and the list still returns admins before
		// sales.
		TestDatabase.update("INSERT INTO internalusergroup (internalusergroupid, customerid, name) VALUES (3101, 3100, 'sales'), (3100, 3100, 'admins')");
		List<InternalUserGroup> groups = list.list(3100L);
		assertEquals(Arrays.asList("admins", "sales"), Arrays.asList(groups.get(0).getName(), groups.get(1).getName()));
		InternalUserGroup sales = new InternalUserGroup();
		// The new group takes the customer of the loaded group, so it belongs to customer 3100.
		sales.setCustomer(groups.get(0).getCustomer());
		sales.setName("sales");
		assertEquals(Long.valueOf(3101), list.loadInternalUserGroupByNameAndCustomer(sales).get(0).getInternalUserGroupId());
		try {
			// A new group named like an existing group of the same customer is refused with
			// NonUniqueException.
			gateway.save(sales, "admin");
			fail("a second group sales is saved");
		} catch (NonUniqueException expected) {
		}

		InternalUserGroup ssp = new InternalUserGroup();
		ssp.setCustomer(groups.get(0).getCustomer());
		ssp.setName("ssp");
		// The first call creates the SSP group and the second returns the same id, so no second
		// row is made.
		Long created = gateway.getOrCreateSSPGroupByName(ssp, "ssp").getInternalUserGroupId();
		assertEquals(created, gateway.getOrCreateSSPGroupByName(ssp, "ssp").getInternalUserGroupId());
		// For a name that already exists, the existing group 3101 is returned instead of a new
		// one.
		assertEquals(Long.valueOf(3101), gateway.getOrCreateSSPGroupByName(sales, "ssp").getInternalUserGroupId());

		// find takes the group id first and the customer id second.
		InternalUserGroup admins = gateway.find(3100L, 3100L);
		admins.setName("administrators");
		gateway.save(admins, "editor");
		gateway.delete(gateway.find(3101L, 3100L), "admin");
		// sales is gone, admins was renamed with editor as updater, and the created ssp group has
		// no updater.
		assertEquals(Arrays.asList(Arrays.<Object>asList("administrators", "editor"), Arrays.<Object>asList("ssp", null)),
				TestDatabase.query("SELECT name, updatedby FROM internalusergroup WHERE customerid=3100 ORDER BY name"));
	}
}
