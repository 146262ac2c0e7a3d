/*
 * Checks DeviceGroupList and DeviceGroupGateway in the container. Each test uses customer ids of
 * its own so it does not depend on other tests' rows in the shared database. The tests cover
 * listing, counting and lookup by name, and names that are unique per customer. They also cover
 * deletes refused for groups in use, and compliance criteria sets that may be assigned only within
 * one customer.
 */
package com.dalvavio.mobilecontrol.server.devicegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.exception.PersistenceOperationException;
import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * DeviceGroupList and DeviceGroupGateway in the container; each test has customers of its own.
 */
public class DeviceGroupContainerTest {

	/**
	 * INSERT IGNORE lets several groups share a customer without failing on the second insert; the
	 * group insert itself fails on a reused id.
	 */
	private static void group(long customerId, long groupId, String name) throws Exception {
		TestDatabase.update("INSERT IGNORE INTO customer (customerid, name) VALUES (?, ?)", customerId, "customer-" + customerId);
		TestDatabase.update("INSERT INTO devicegroup (devicegroupid, customerid, name) VALUES (?, ?, ?)", groupId, customerId, name);
	}

	@Test
	public void listCountAndFindByName() throws Exception {
		DeviceGroupList list = ServerContainer.lookup(DeviceGroupList.class);
		// beta is inserted first, and the list still puts 3000 before 3001; group 3002 of customer
		// 3001 is not listed.
		group(3000, 3001, "beta");
		group(3000, 3000, "alpha");
		group(3001, 3002, "alpha");
		assertEquals(Arrays.asList(3000L, 3001L), Arrays.asList(list.list(3000L).get(0).getDeviceGroupId(),
				list.list(3000L).get(1).getDeviceGroupId()));
		assertEquals(2, list.countDeviceGroups(3000));
		// The name alpha exists for both customers, and the lookup for customer 3001 returns its
		// own group, 3002.
		assertEquals(Long.valueOf(3002), ServerContainer.lookup(DeviceGroupGateway.class).getDeviceGroupByName(3001L, "alpha").getDeviceGroupId());
	}

	@Test
	public void namesAreUniquePerCustomer() throws Exception {
		DeviceGroupList list = ServerContainer.lookup(DeviceGroupList.class);
		DeviceGroupGateway gateway = ServerContainer.lookup(DeviceGroupGateway.class);
		group(3010, 3010, "sales");
		group(3011, 3011, "other");
		DeviceGroup duplicate = new DeviceGroup();
		// The customer comes from a loaded group, so the new group refers to customer 3010.
		duplicate.setCustomer(list.list(3010L).get(0).getCustomer());
		duplicate.setName("sales");
		try {
			// The same name within the same customer is refused with NonUniqueException.
			gateway.save(duplicate, "admin");
			fail("a second group sales is saved");
		} catch (NonUniqueException expected) {
		}
		DeviceGroup other = new DeviceGroup();
		other.setCustomer(list.list(3011L).get(0).getCustomer());
		other.setName("sales");
		// The same name under another customer is accepted, and the saving user is stored as
		// insertedby.
		gateway.save(other, "admin");
		assertEquals(Collections.singletonList(Arrays.<Object>asList(3011, "admin")),
				TestDatabase.query("SELECT customerid, insertedby FROM devicegroup WHERE name='sales' AND customerid=3011"));

		// Saving a found group updates its row rather than inserting a new one.
		DeviceGroup renamed = gateway.find(3010L, 3010L);
		renamed.setName("marketing");
		gateway.save(renamed, "editor");
		assertEquals("marketing", TestDatabase.query("SELECT name FROM devicegroup WHERE devicegroupid=3010").get(0).get(0));
	}

	@Test
	public void onlyEmptyGroupsThatNoSspSettingUsesAreDeleted() throws Exception {
		DeviceGroupGateway gateway = ServerContainer.lookup(DeviceGroupGateway.class);
		group(3020, 3020, "with device");
		group(3020, 3021, "ssp");
		group(3020, 3022, "empty");
		group(3020, 3023, "dep");
		// Group 3020 holds a device, 3021 is named by the SSP customer property, 3023 by a DEP
		// profile, and 3022 by nothing.
		TestDatabase.update("INSERT INTO device (deviceid, devicegroupid) VALUES (3020, 3020)");
		TestDatabase.update("INSERT INTO customerproperty (customerid, propertykey, value) VALUES (3020, 'ssp.android.devicegroupid', '3021')");
		TestDatabase.update("INSERT INTO appledepprofile (customerid, name, devicegroupid, json, userauthentication, installclientafterenrollment)"
				+ " VALUES (3020, 'dep', 3023, '', 0, 0)");
		try {
			// A group with a device is refused with OperationFailedException.
			gateway.delete(gateway.find(3020L, 3020L), "admin");
			fail("a group with a device is deleted");
		} catch (OperationFailedException expected) {
		}
		try {
			// The group named by the SSP property is refused with a different exception,
			// PersistenceOperationException.
			gateway.delete(gateway.find(3021L, 3020L), "admin");
			fail("the SSP device group is deleted");
		} catch (PersistenceOperationException expected) {
		}
		gateway.delete(gateway.find(3022L, 3020L), "admin");
		// Only the empty group 3022 is gone.
		assertEquals(Arrays.asList(Arrays.<Object>asList(3020), Arrays.<Object>asList(3021), Arrays.<Object>asList(3023)),
				TestDatabase.query("SELECT devicegroupid FROM devicegroup WHERE customerid=3020 ORDER BY 1"));
		// The DEP profile ties group 3023 to customer 3020, while the SSP group has no DEP
		// references.
		assertEquals(Long.valueOf(3020), gateway.getListOfDepCustomerReferences(gateway.find(3023L, 3020L)).get(0).getCustomerId());
		assertTrue(gateway.getListOfDepCustomerReferences(gateway.find(3021L, 3020L)).isEmpty());
	}

	@Test
	public void complianceSetsChangeOnlyWithinTheCustomer() throws Exception {
		DeviceGroupGateway gateway = ServerContainer.lookup(DeviceGroupGateway.class);
		group(3030, 3030, "first");
		group(3030, 3031, "second");
		group(3031, 3032, "foreign");
		TestDatabase.update("INSERT INTO compliancecriteriaset (compliancecriteriasetid, customerid) VALUES (3030, 3030), (3031, 3031)");
		// An unknown group id is skipped.
		gateway.changeEmployeeComplianceCriteraSet(Arrays.asList(3030L, 3039L), 3030L, 3030L);
		// Both groups belong to customer 3030 and get its corporate set.
		gateway.changeCorporateComplianceCriteraSet(Arrays.asList(3030L, 3031L), 3030L, 3030L);
		try {
			// Set 3031 and group 3032 belong to customer 3031, so the change is refused with a
			// runtime exception.
			gateway.changeCorporateComplianceCriteraSet(Arrays.asList(3032L), 3031L, 3030L);
			fail("a foreign set is assigned");
		} catch (RuntimeException expected) {
		}
		// Group 3031 is the caller's own but 3032 is not, and the final table shows 3031 without
		// an employee set, so nothing in the list was changed.
		try {
			// the SecurityException ended the stateful bean
			ServerContainer.lookup(DeviceGroupGateway.class).changeEmployeeComplianceCriteraSet(Arrays.asList(3031L, 3032L), 3030L, 3030L);
			fail("a foreign group is changed");
		} catch (RuntimeException expected) {
		}
		// Trace: 3030 has both sets, 3031 only the corporate set, and the foreign group 3032
		// neither.
		assertEquals(Arrays.asList(Arrays.<Object>asList(3030, 3030, 3030), Arrays.<Object>asList(3031, null, 3030), Arrays.<Object>asList(3032, null, null)),
				TestDatabase.query("SELECT devicegroupid, employeecompliancecriteriasetid, corporatecompliancecriteriasetid FROM devicegroup"
						+ " WHERE devicegroupid BETWEEN 3030 AND 3032 ORDER BY 1"));
	}
}
