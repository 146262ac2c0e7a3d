/*
 * Checks AppReputationList.list in the container, on customers 3500 and 3501. A customer's
 * reputations come from its rows in appreputationcustomerrel and are filtered by platform; the
 * customerid column on appreputation plays no part in the result.
 */
package com.dalvavio.mobilecontrol.server.appreputation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * AppReputationList in the container, on customers 3500 and 3501.
 */
public class AppReputationListContainerTest {

	@Test
	public void listsTheReputationsAssignedToTheCustomerForThePlatform() throws Exception {
		AppReputationList list = ServerContainer.lookup(AppReputationList.class);
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (3500, 'customer-3500'), (3501, 'customer-3501')");
		// black is owned by 3501 but assigned to 3500, and owned only is owned by 3500 but
		// assigned only to 3501.
		TestDatabase.update("INSERT INTO appreputation (appreputationid, customerid, name, platform, size) VALUES"
				+ " (3500, 3500, 'white', 'android', 1), (3501, 3501, 'black', 'android', 1), (3502, 3500, 'apple', 'ios', 1),"
				+ " (3503, 3500, 'owned only', 'android', 1)");
		TestDatabase.update("INSERT INTO appreputationcustomerrel (appreputationid, customerid) VALUES (3500, 3500), (3501, 3500), (3502, 3500), (3503, 3501)");
		List<AppReputation> android = list.list(3500L, OsPlatform.android);
		// The result is white and black in name order; owned only is left out because it is not
		// assigned to 3500.
		assertEquals(Arrays.asList("black", "white"), Arrays.asList(android.get(0).getName(), android.get(1).getName()));
		assertEquals(2, android.size());
		// The iOS query returns the one assigned iOS entry.
		assertEquals("apple", list.list(3500L, OsPlatform.ios).get(0).getName());
	}
}
