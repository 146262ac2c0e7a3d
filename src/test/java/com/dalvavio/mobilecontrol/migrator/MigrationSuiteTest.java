/*
 * Runs MigrationSuite in a child process on a database with duplicate operating system rows. It
 * checks that each step reports its counts and that references to the duplicate move to the kept
 * row before it is deleted. It checks that a second run finds nothing and that a failing step
 * stops with 255 and keeps the rows. An unreachable database must end with a non-zero exit.
 */
package com.dalvavio.mobilecontrol.migrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.dalvavio.testsupport.TestDatabase;
import com.dalvavio.testsupport.TestDatabase.Run;

public class MigrationSuiteTest {

	/**
	 * One row of four comma lists: the OS ids, then the OS ids in object relations, in revision
	 * relations and in devices ordered by device id.
	 */
	private static final String REFERENCES = "SELECT (SELECT GROUP_CONCAT(osid ORDER BY osid) FROM os),"
			+ " (SELECT GROUP_CONCAT(osid ORDER BY osid) FROM managedobjectosrel),"
			+ " (SELECT GROUP_CONCAT(osid ORDER BY osid) FROM managedobjectrevisionosrel),"
			+ " (SELECT GROUP_CONCAT(osid ORDER BY deviceid) FROM device)";

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (1, 'customer')");
		// 1 and 2 are equal in platform, name and version; 3 differs in version
		TestDatabase.update("INSERT INTO os (osid, platform, name, version) VALUES"
				+ " (1, 'ios', 'iOS 12', '12.0'), (2, 'ios', 'iOS 12', '12.0'), (3, 'ios', 'iOS 12', '12.1')");
		TestDatabase.update("INSERT INTO managedobject (managedobjectid, discriminator, customerid, name, description,"
				+ " version, revision, checksum) VALUES (1, 1, 1, 'profile', '', '1', 1, 'checksum')");
		TestDatabase.update("INSERT INTO iosprofile VALUES (1)");
		// Every table references the duplicate 2, next to 1 or 3.
		TestDatabase.update("INSERT INTO managedobjectosrel VALUES (1, 2), (1, 3)");
		TestDatabase.update("INSERT INTO managedobjectrevision (managedobjectrevisionid, discriminator, managedobjectid)"
				+ " VALUES (1, 1, 1)");
		TestDatabase.update("INSERT INTO iosprofilerevision VALUES (1)");
		TestDatabase.update("INSERT INTO managedobjectrevisionosrel VALUES (1, 1), (1, 2)");
		TestDatabase.update("INSERT INTO device (deviceid, osid) VALUES (1, 2), (2, 3)");
		TestDatabase.update("INSERT INTO mdm_system (paramkey, value) VALUES ('config.core.LicenseId', '1')");
	}

	private static Run run(String url) throws Exception {
		return TestDatabase.run(TestDatabase.workDir("auto", url, TestDatabase.PASSWORD), MigrationSuite.class,
				Collections.<String, String>emptyMap());
	}

	@Test
	public void duplicateOsIsReplacedByItsMasterAndDeleted() throws Exception {
		Run run = run(TestDatabase.URL);
		assertEquals(run.output, 0, run.exitCode);
		for (String step : Arrays.asList("Step 1: 2 mdm system entries", "Step 2: 1 operating systems",
				"Step 3: 1 managed objects", "Step 4: 1 managed object revisions", "Step 5: 1 devices",
				"Step 6: 1 operating systems")) {
			assertTrue(run.output, run.output.contains(step));
		}
		assertTrue(run.output, run.output.matches("(?s).*Migration finished in: \\d\\d:\\d\\d:\\d\\d.*"));
		List<List<Object>> references = TestDatabase.query(REFERENCES);
		// Traced: os loses 2, giving 1,3. Object relations (1,2) and (1,3) become 1,3. Revision
		// relations (1,1) and (1,2) both become 1 and end as one row. Devices on 2 and 3 move to 1
		// and 3.
		assertEquals(Arrays.asList(Arrays.<Object>asList("1,3", "1,3", "1", "1,3")), references);

		Run second = run(TestDatabase.URL);
		assertEquals(second.output, 0, second.exitCode);
		assertTrue(second.output, second.output.contains("Step 2: 0 operating systems"));
		assertTrue(second.output, second.output.contains("Step 6: 0 operating systems"));
		assertEquals(references, TestDatabase.query(REFERENCES));
	}

	@Test
	public void aFailingStepAbortsTheMigration() throws Exception {
		// The trigger fails every OS delete, so the run must stop before its finish message with
		// all three rows left.
		TestDatabase.update("CREATE TRIGGER fail BEFORE DELETE ON os FOR EACH ROW SIGNAL SQLSTATE '45000'");
		Run run = run(TestDatabase.URL);
		assertEquals(run.output, 255, run.exitCode);
		assertFalse(run.output, run.output.contains("Migration finished in"));
		assertEquals(3, TestDatabase.query("SELECT * FROM os").size());
	}

	@Test
	public void anUnreachableDatabaseEndsWithAnError() throws Exception {
		// Port 1 on the loopback address, where the connection is expected to fail.
		Run run = run("jdbc:mysql://127.0.0.1:1/mdm?useSSL=false");
		assertTrue(run.output, run.exitCode != 0);
		assertFalse(run.output, run.output.contains("Migration finished in"));
	}
}
