/*
 * Runs against the container's LicenseList bean, with rows inserted directly through the test
 * database. One test counts licences per customer and overall; the other checks trial detection
 * before and after a licence comment row is added.
 */
package com.dalvavio.mobilecontrol.server.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * The licence counts on customer 1000: users 1000 and 1001, devices 1000-1003, three of them with
 * a user (two of user 1000).
 */
public class LicenseListContainerTest {

	@Test
	public void countsOneLicencePerUserAndOnePerDeviceWithoutUser() throws Exception {
		LicenseList licenses = ServerContainer.lookup(LicenseList.class);
		// The overall count is taken before the inserts, so the check below depends only on the
		// added rows.
		int allBefore = licenses.countUsedLicenses();
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (1000, 'licence counts')");
		TestDatabase.update("INSERT INTO devicegroup (devicegroupid, customerid, name) VALUES (1000, 1000, 'devices')");
		TestDatabase.update("INSERT INTO users (userid, customerid) VALUES (1000, 1000), (1001, 1000)");
		TestDatabase.update("INSERT INTO device (deviceid, devicegroupid, userid) VALUES (1000, 1000, 1000),"
				+ " (1001, 1000, 1000), (1002, 1000, 1001), (1003, 1000, NULL)");
		// Users 1000 and 1001 count once each, even though user 1000 has two devices, and device
		// 1003 has no user and adds one: 2 + 1 = 3.
		assertEquals(3, licenses.countUsedLicenses(1000L));
		assertEquals(allBefore + 3, licenses.countUsedLicenses());
	}

	/** Without a licence comment, or with one that names the trial customer, this is a trial. */
	@Test
	public void isATrialWithoutLicenceCommentAndWithTheTrialCustomersOne() throws Exception {
		LicenseList licenses = ServerContainer.lookup(LicenseList.class);
		assertTrue(licenses.isTrial());
		// This comment names the trial customer, so isTrial must stay true. The row is deleted
		// afterwards so that other tests see no licence comment.
		TestDatabase.update("INSERT INTO mdm_system (paramkey, value) VALUES ('lic_comment', 'licensed to CU=AUTOMATIC TRIAL, 25 devices')");
		try {
			assertTrue(licenses.isTrial());
		} finally {
			TestDatabase.update("DELETE FROM mdm_system WHERE paramkey='lic_comment'");
		}
	}
}
