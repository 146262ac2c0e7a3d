/*
 * Runs SMCiOSAppMigrator on a freshly reset database that holds three application-link objects of
 * customer 3, with link files in a temporary install directory. It then checks that exactly one
 * property row results: AppIdentifier on object 30, whose link points to the store app.
 */
package com.dalvavio.smc.migrator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.dalvavio.testsupport.TestDatabase;

public class SMCiOSAppMigratorTest {

	/**
	 * Lays the file out as RCS/RCSFiles/customer/internalname/internalversion, so 3/smc/2 pairs
	 * with row 30. mkdirs is needed because the temporary directory starts empty.
	 */
	private static void writeLink(File instDir, String path, String link) throws Exception {
		File file = new File(instDir, "RCS/RCSFiles/" + path + "/applicationlink.xml");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			new InstallationLink(link).writeToStream(out);
		}
	}

	@Test
	public void tagsTheLinksToTheStoreApp() throws Exception {
		TestDatabase.reset();
		TestDatabase.update("INSERT INTO rcsmanagedobject (rcsobjectid, customerid, name, internalname, internalversion)"
				+ " VALUES (30, 3, 'MDM app', 'smc', 2), (31, 3, 'Other app', 'other', 1), (32, 3, 'Gone', 'gone', 1)");
		TestDatabase.update("INSERT INTO `file` (rcsobjectid, `file`, mimetype) VALUES (30, 'applicationlink.xml', 'applicationlink'),"
				+ " (31, 'applicationlink.xml', 'applicationlink'), (32, 'applicationlink.xml', 'applicationlink')");
		File instDir = Files.createTempDirectory("mdm-inst").toFile();
		// Row 32 gets no file at all. This link keeps an upper-case scheme and an extra uo
		// parameter, yet row 30 is still expected to be tagged, so the assertion covers both.
		writeLink(instDir, "3/smc/2", "HTTPS://itunes.apple.com/us/app/dalvavio-mobile-control-mdm/id481992265?mt=8&uo=4");
		writeLink(instDir, "3/other/1", "https://itunes.apple.com/us/app/other/id1?mt=8");

		try (Connection con = TestDatabase.connect()) {
			new SMCiOSAppMigrator(con, instDir.getPath(), true).doMigrate();
		}
		assertEquals(Collections.singletonList(Arrays.<Object>asList(30, "AppIdentifier", "com.dalvavio.mobilecontrol.mdmclient")),
				TestDatabase.query("SELECT rcsobjectid, propertykey, value FROM rcsmanagedobjectproperty"));
	}
}
