/*
 * Runs the command bundle migration's Main as a child process against a reset test database. It
 * checks the client commands, parameters and OS relations written, and that a second run changes
 * nothing. It checks that a failure in one bundle leaves no rows from either. It also checks the
 * exit codes for a missing configuration, a refused login and a driver other than auto.
 */
package com.dalvavio.cmdbundlemigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.dalvavio.testsupport.TestDatabase;
import com.dalvavio.testsupport.TestDatabase.Run;

public class MainTest {

	/**
	 * Joins each parameter to its command and owning object, ordered by object name and position,
	 * so the results of two runs compare as lists.
	 */
	private static final String COMMANDS = "SELECT r.name, c.name, p.position, p.name, p.textvalue FROM clientcommand c"
			+ " JOIN rcsmanagedobject r ON r.rcsobjectid = c.foreignid"
			+ " JOIN clientcommandparameter p ON p.commandid = c.commandid ORDER BY r.name, p.position";

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		// Rows 1 and 3 are android and row 2 is ios, so two objects related to each android OS
		// give the 4 relations asserted below and none for osid 2.
		TestDatabase.update("INSERT INTO os (osid, platform) VALUES (1, 'android'), (2, 'ios'), (3, 'android')");
		TestDatabase.update("INSERT INTO rcsmanagedobject (rcsobjectid, customerid, name) VALUES"
				+ " (10, 0, 'ANDROID_EXAMPLE_COMMAND_BUNDLE'), (11, 0, 'Set MDM Sync Interval (in minutes)')");
	}

	/**
	 * Builds a work directory with the given driver, the test URL and the password, and runs Main
	 * with no extra environment variables.
	 */
	private static Run run(String driver, String password) throws Exception {
		return TestDatabase.run(TestDatabase.workDir(driver, TestDatabase.URL, password), Main.class,
				Collections.<String, String>emptyMap());
	}

	@Test
	public void addsTheCommandsOnceWithTheAndroidOsRelations() throws Exception {
		Run run = run("auto", TestDatabase.PASSWORD);
		assertEquals(run.output, 0, run.exitCode);
		List<List<Object>> commands = TestDatabase.query(COMMANDS);
		assertEquals(Arrays.asList(
				Arrays.<Object>asList("ANDROID_EXAMPLE_COMMAND_BUNDLE", "ShowMsgBox", 0, "title", "MDM"),
				Arrays.<Object>asList("ANDROID_EXAMPLE_COMMAND_BUNDLE", "ShowMsgBox", 1, "text", "Your device is now configured."),
				Arrays.<Object>asList("Set MDM Sync Interval (in minutes)", "setConfiguration", 0, "name", "MaxSyncGap"),
				Arrays.<Object>asList("Set MDM Sync Interval (in minutes)", "setConfiguration", 1, "value", "1440")), commands);
		assertEquals(4, TestDatabase.query("SELECT * FROM rcsobjectosrel WHERE osid IN (1, 3)").size());
		assertEquals(4, TestDatabase.query("SELECT * FROM rcsobjectosrel").size());

		Run second = run("auto", TestDatabase.PASSWORD);
		assertEquals(second.output, 0, second.exitCode);
		assertTrue(second.output.contains("has already client commands, do not migrate rcs"));
		assertEquals(commands, TestDatabase.query(COMMANDS));
	}

	@Test
	public void aFailureRollsBackBothBundles() throws Exception {
		// The trigger rejects only the setConfiguration command, so the counts of zero hold only
		// if the other bundle's inserts are undone too.
		TestDatabase.update("CREATE TRIGGER fail BEFORE INSERT ON clientcommand FOR EACH ROW"
				+ " IF NEW.name = 'setConfiguration' THEN SIGNAL SQLSTATE '45000'; END IF");
		Run run = run("auto", TestDatabase.PASSWORD);
		assertEquals(run.output, 253, run.exitCode);
		assertEquals(0, TestDatabase.query("SELECT * FROM clientcommand").size());
		assertEquals(0, TestDatabase.query("SELECT * FROM rcsobjectosrel").size());
	}

	@Test
	public void exitCodesOfConfigConnectionAndOtherDrivers() throws Exception {
		File empty = java.nio.file.Files.createTempDirectory("mdm").toFile();
		// An empty work directory ends with 255 and a wrong password with 254. Another driver name
		// exits with 0 but writes no commands.
		assertEquals(255, TestDatabase.run(empty, Main.class, Collections.<String, String>emptyMap()).exitCode);
		assertEquals(254, run("com.mysql.jdbc.Driver", "wrong").exitCode);
		Run other = run("org.mariadb.jdbc.Driver", TestDatabase.PASSWORD);
		assertEquals(0, other.exitCode);
		assertEquals(0, TestDatabase.query("SELECT * FROM clientcommand").size());
	}
}
