/*
 * Checks the rules that the OS migration relies on. isOsEqualButNotSame decides whether two
 * operating systems are duplicates. OsService.migrate groups the duplicates of a seeded database
 * under a master. ManagedObjectService rewrites a managed object's OS list through that grouping.
 * The duplicate map lives in MigrationUtil as static state: migrate fills it and getDuplicateOss
 * reads it after the connections are closed, while the last test sets it directly. So
 * removeDuplicateOsFromManagedObject depends on whichever map was stored last.
 */
package com.dalvavio.mobilecontrol.migrator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.dalvavio.mobilecontrol.migrator.dao.smc5.LookupDAOTest;
import com.dalvavio.mobilecontrol.migrator.util.MigrationUtil;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.os.Os;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.testsupport.TestDatabase;

/**
 * The rules the migration steps rest on: which operating systems are duplicates, which one is the
 * master, and how a managed object's list is rewritten.
 */
public class MigrationRulesTest {

	/**
	 * Builds a detached Os that sets only the four fields the duplicate rules compare.
	 */
	private static Os os(long id, OsPlatform platform, String name, String version) {
		Os os = new Os();
		os.setOsId(id);
		os.setPlatform(platform);
		os.setName(name);
		os.setVersion(version);
		return os;
	}

	@Test
	public void osIsEqualButNotSameOnlyWithAnotherIdAndTheSamePlatformNameAndVersion() {
		// Each negative case below differs from the master in exactly one field, so a failure
		// points to the comparison that broke.
		Os master = os(1, OsPlatform.ios, "iOS 12", "12.0");
		assertTrue(OsService.isOsEqualButNotSame(master, os(2, OsPlatform.ios, "iOS 12", "12.0")));
		// The same id with equal fields is the same OS, not a duplicate.
		assertFalse(OsService.isOsEqualButNotSame(master, os(1, OsPlatform.ios, "iOS 12", "12.0")));
		assertFalse(OsService.isOsEqualButNotSame(master, os(2, OsPlatform.android, "iOS 12", "12.0")));
		assertFalse(OsService.isOsEqualButNotSame(master, os(2, OsPlatform.ios, "iOS", "12.0")));
		assertFalse(OsService.isOsEqualButNotSame(master, os(2, OsPlatform.ios, "iOS 12", "12.1")));
	}

	@Test
	public void theFirstOsOfAGroupIsTheMasterOfTheOthers() throws Exception {
		// The reset leaves only these four rows: Android row 1 has no twin and forms no group,
		// while rows 2, 3 and 4 are equal.
		TestDatabase.reset();
		TestDatabase.update("INSERT INTO os (osid, platform, name, version) VALUES (1, 'android', 'Android 9', '9.0'),"
				+ " (2, 'ios', 'iOS 12', '12.0'), (3, 'ios', 'iOS 12', '12.0'), (4, 'ios', 'iOS 12', '12.0')");
		OsService osService = new OsService(LookupDAOTest.openEntityManager());
		try {
			// The closes sit in finally so the entity manager and connections are released even if
			// migrate throws; the duplicate map stays readable afterwards.
			osService.migrate();
		} finally {
			osService.close();
			MigrationUtil.getInstance().closeDbConnectionsAndEntityManagers();
		}
		Map<Os, List<Os>> duplicates = MigrationUtil.getDuplicateOss();
		assertEquals(1, duplicates.size());
		Map.Entry<Os, List<Os>> group = duplicates.entrySet().iterator().next();
		// The master is the first row of the group, id 2, and its duplicates keep the order 3, 4.
		assertEquals(Long.valueOf(2), group.getKey().getOsId());
		assertEquals(Arrays.asList(3L, 4L), Arrays.asList(group.getValue().get(0).getOsId(), group.getValue().get(1).getOsId()));
	}

	@Test
	public void duplicatesAndTheMasterInTheListLeaveTheMasterOnce() {
		Os master = os(1, OsPlatform.ios, "iOS 12", "12.0");
		Os duplicate = os(2, OsPlatform.ios, "iOS 12", "12.0");
		Os other = os(3, OsPlatform.ios, "iOS 13", "13.0");
		// The stored map is the state ManagedObjectService reads; here master id 1 has the one
		// duplicate id 2.
		MigrationUtil.setDuplicateOss(Collections.singletonMap(master, Collections.singletonList(duplicate)));
		ManagedObjectService service = new ManagedObjectService();

		ManagedObject managedObject = new ManagedObject();
		// The list is a mutable ArrayList because the service rewrites it in place, and it holds
		// copies, not the map's instances, of master and duplicate.
		managedObject.setOss(new ArrayList<>(Arrays.asList(os(1, OsPlatform.ios, "iOS 12", "12.0"), other,
				os(2, OsPlatform.ios, "iOS 12", "12.0"))));
		assertTrue(service.removeDuplicateOsFromManagedObject(managedObject));
		// Both the copy of id 1 and the copy of id 2 are removed and the map's master is appended
		// once at the end, giving [other, master].
		assertEquals(Arrays.asList(other, master), managedObject.getOss());
		assertSame(master, managedObject.getOss().get(1));

		ManagedObject untouched = new ManagedObject();
		untouched.setOss(new ArrayList<>(Arrays.asList(os(1, OsPlatform.ios, "iOS 12", "12.0"), other)));
		// A list holding the master but no duplicate is reported unchanged and keeps both entries.
		assertFalse(service.removeDuplicateOsFromManagedObject(untouched));
		assertEquals(2, untouched.getOss().size());
	}
}
