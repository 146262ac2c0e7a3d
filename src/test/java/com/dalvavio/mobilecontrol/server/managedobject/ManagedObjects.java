/*
 * Writes the rows that the managed-object container tests read, through plain SQL, and holds the
 * ids they assert on. write must run before any test of those classes. It first makes sure the
 * container is up, then inserts once, guarded by a static flag under the class lock. Each object
 * gets a managedobject row with discriminator and type, one OS relation, a customer relation and
 * the property k=v, followed by a row in its own type table.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * Rows of the managed-object container tests (ids 2000-2999), written once per test JVM: customer
 * 2000 with one object of each type, each on an OS of its own, file and property "k"="v"; the
 * apps 2000-2003 and task bundles 2013-2014 of AppList and TaskBundleList.
 */
final class ManagedObjects {

	static final long CUSTOMER = 2000L;
	/**
	 * The apps 2000-2003 and bundles 2013-2014 have no constant; they are written with literal
	 * ids.
	 */
	static final long IOS_PROFILE = 2010L, ANDROID_PROFILE = 2011L, WINPHONE_PROFILE = 2012L, DOCUMENT = 2015L,
			WINDESKTOP_PROFILE = 2016L;
	/**
	 * Keys of the os table; they share values with object and customer ids but are different rows.
	 */
	static final long ANDROID = 2000L, IOS = 2001L, WINDOWSPHONE = 2002L, WINDOWSDESKTOP = 2003L;

	/**
	 * Set before the inserts run, so later callers never insert again even if an insert throws.
	 */
	private static boolean written;

	private ManagedObjects() {
	}

	/** Starts the container and writes the rows, the first time only. */
	static synchronized void write() throws Exception {
		// Done before the flag check, so every caller gets a running container even when the rows
		// already exist.
		ServerContainer.lookup(ManagedObjectHandlerBean.class);
		if (written) {
			return;
		}
		written = true;
		TestDatabase.update("INSERT INTO customer (customerid, name) VALUES (2000, 'managed objects')");
		TestDatabase.update("INSERT INTO os (osid, platform, name, version) VALUES (2000, 'android', 'Android', '9'),"
				+ " (2001, 'ios', 'iOS', '12'), (2002, 'windowsphone', 'WP', '10'), (2003, 'windowsdesktop', 'Win', '10')");
		// File rows for the types whose table holds a file id; 2011, 2012, 2015 and 2016 each
		// point at the row with their own id.
		TestDatabase.update("INSERT INTO mdmfile (mdmfileid, size) VALUES (2011, 1), (2012, 1), (2015, 1), (2016, 1)");
		object(2000, 0, "app", "Budget", ANDROID);
		object(2001, 0, "app", "Calendar", IOS);
		object(2002, 0, "app", "Notes", WINDOWSPHONE);
		object(2003, 0, "app", "Notes link", WINDOWSPHONE);
		// Android file, iOS link, Windows Phone file and link; only the first two have categories,
		// which the suggestion test relies on.
		TestDatabase.update("INSERT INTO app (managedobjectid, apptype, category) VALUES (2000, 'androidFile', 'Business'),"
				+ " (2001, 'iosLink', 'Office'), (2002, 'winphoneFile', NULL), (2003, 'winphoneLink', NULL)");
		object(IOS_PROFILE, 1, "iosProfile", "iOS profile", IOS);
		// Type tables are filled with positional VALUES, so each list must match its table's
		// column order.
		TestDatabase.update("INSERT INTO iosprofile VALUES (2010)");
		object(ANDROID_PROFILE, 2, "androidProfile", "Android profile", ANDROID);
		TestDatabase.update("INSERT INTO androidprofile VALUES (2011, 2011, 'profile.id', 'standard')");
		object(WINPHONE_PROFILE, 3, "winphoneProfile", "Phone profile", WINDOWSPHONE);
		TestDatabase.update("INSERT INTO winphoneprofile VALUES (2012, 2012)");
		object(2013, 4, "taskbundle", "Bundle A", ANDROID);
		object(2014, 4, "taskbundle", "Bundle B", ANDROID);
		// The second value is 1 for 2013 and 0 for 2014, the flag listForCompliance is expected to
		// filter on.
		TestDatabase.update("INSERT INTO taskbundle VALUES (2013, 1), (2014, 0)");
		object(DOCUMENT, 5, "managedDocument", "Manual", ANDROID);
		TestDatabase.update("INSERT INTO manageddocument VALUES (2015, 2015, 'manuals')");
		object(WINDESKTOP_PROFILE, 6, "windesktopProfile", "Desktop profile", WINDOWSDESKTOP);
		TestDatabase.update("INSERT INTO windesktopprofile VALUES (2016, 2016)");
	}

	private static void object(long id, int discriminator, String type, String name, long osId) throws Exception {
		// Every object belongs to customer 2000 with version '1', revision 1 and insertedby admin,
		// which the revision test expects on created rows.
		TestDatabase.update("INSERT INTO managedobject (managedobjectid, discriminator, customerid, name, description,"
				+ " version, managedobjecttype, revision, checksum, insertedby) VALUES (?, ?, 2000, ?, '', '1', ?, 1, 'sum', 'admin')",
				id, discriminator, name, type);
		TestDatabase.update("INSERT INTO managedobjectosrel VALUES (?, ?)", id, osId);
		TestDatabase.update("INSERT INTO managedobjectcustomerrel VALUES (?, 2000)", id);
		TestDatabase.update("INSERT INTO managedobjectproperty (managedobjectid, propertykey, value) VALUES (?, 'k', 'v')", id);
	}
}
