/*
 * Checks the list bean of each managed-object type against the shared rows of ManagedObjects.
 * Every listing must return the objects of customer 2000 of its own type only, and nothing for
 * customer 2999, which has no rows. The profile-like lists share one set of checks through
 * assertProfileList and the ProfileListInterface they implement. The app, task bundle and document
 * lists add checks for their own filters. Results are compared as id lists built by ids, so the
 * order the beans return is asserted too.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import static com.dalvavio.mobilecontrol.server.managedobject.ManagedObjects.*;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalvavio.mobilecontrol.server.managedobject.androidprofile.AndroidProfileList;
import com.dalvavio.mobilecontrol.server.managedobject.app.AppList;
import com.dalvavio.mobilecontrol.server.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.managedobject.iosprofile.IosProfileList;
import com.dalvavio.mobilecontrol.server.managedobject.manageddocument.ManagedDocumentList;
import com.dalvavio.mobilecontrol.server.managedobject.taskbundle.TaskBundleList;
import com.dalvavio.mobilecontrol.server.managedobject.windesktopprofile.WindowsDesktopProfileList;
import com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile.WindowsPhoneProfileList;
import com.dalvavio.mobilecontrol.server.os.OsPlatform;
import com.dalvavio.testsupport.ServerContainer;

/**
 * The list beans of the managed object types list a customer's objects of their own type only.
 */
public class ManagedObjectListsContainerTest {

	@BeforeClass
	public static void write() throws Exception {
		// Writes the shared rows unless another test class in the JVM already has.
		ManagedObjects.write();
	}

	@Test
	public void appListListsByCustomerTypePlatformAndCategory() throws Exception {
		AppList apps = ServerContainer.lookup(AppList.class);
		// All object types share the managedobject table, yet only the four app rows may come
		// back.
		assertEquals(Arrays.asList(2000L, 2001L, 2002L, 2003L), ids(apps.list(CUSTOMER)));
		assertEquals(Collections.emptyList(), ids(apps.list(2999L)));
		assertEquals(Arrays.asList(2001L), ids(apps.listByType(CUSTOMER, AppType.iosLink)));
		// 2000 is the only app linked to the Android OS row 2000.
		assertEquals(Arrays.asList(2000L), ids(apps.listByPlatform(CUSTOMER, OsPlatform.android)));
		// Windows Phone lists its link apps only
		assertEquals(Arrays.asList(2003L), ids(apps.listByPlatform(CUSTOMER, OsPlatform.windowsphone)));
		// No app is linked to the desktop OS row, so the list is empty.
		assertEquals(Collections.emptyList(), ids(apps.listByPlatform(CUSTOMER, OsPlatform.windowsdesktop)));
		// Prefix "Bu" matches Business (2000) but not Office (2001); the NULL categories of 2002
		// and 2003 add nothing.
		assertEquals(Arrays.asList("Business"), apps.listAppCategorySuggestions("Bu", CUSTOMER));
	}

	@Test
	public void androidProfileListListsAndroidProfiles() throws Exception {
		// Profile 2011 is linked to Android OS row 2000.
		assertProfileList(ServerContainer.lookup(AndroidProfileList.class), ANDROID_PROFILE, ANDROID);
	}

	@Test
	public void iosProfileListListsIosProfiles() throws Exception {
		assertProfileList(ServerContainer.lookup(IosProfileList.class), IOS_PROFILE, IOS);
	}

	@Test
	public void windowsPhoneProfileListListsPhoneProfiles() throws Exception {
		assertProfileList(ServerContainer.lookup(WindowsPhoneProfileList.class), WINPHONE_PROFILE, WINDOWSPHONE);
	}

	@Test
	public void windowsDesktopProfileListListsDesktopProfiles() throws Exception {
		assertProfileList(ServerContainer.lookup(WindowsDesktopProfileList.class), WINDESKTOP_PROFILE, WINDOWSDESKTOP);
	}

	@Test
	public void managedDocumentListListsDocumentsCategoriesAndNamesakes() throws Exception {
		ManagedDocumentList documents = ServerContainer.lookup(ManagedDocumentList.class);
		// The document is linked to the Android OS row, so it passes through the same checks with
		// ANDROID.
		assertProfileList(documents, DOCUMENT, ANDROID);
		assertEquals(Arrays.asList("manuals"), documents.listCategoriesByCustomer(CUSTOMER));
		// Searches by the name of the first listed document, and only 2015 carries that name.
		assertEquals(Arrays.asList(DOCUMENT), ids(documents.loadManagedDocumentsByName(documents.list(CUSTOMER).get(0))));
	}

	@Test
	public void taskBundleListListsByPlatformAndComplianceFlag() throws Exception {
		TaskBundleList bundles = ServerContainer.lookup(TaskBundleList.class);
		// Both bundles are on the Android OS row, so the Android filter keeps both and the iOS
		// filter none.
		assertEquals(Arrays.asList(2013L, 2014L), ids(bundles.list(CUSTOMER)));
		assertEquals(Arrays.asList(2013L, 2014L), ids(bundles.list(CUSTOMER, OsPlatform.android)));
		assertEquals(Collections.emptyList(), ids(bundles.list(CUSTOMER, OsPlatform.ios)));
		// The task bundle rows hold 1 for 2013 and 0 for 2014, so true selects 2013 and false
		// selects 2014.
		assertEquals(Arrays.asList(2013L), ids(bundles.listForCompliance(CUSTOMER, OsPlatform.android, true)));
		assertEquals(Arrays.asList(2014L), ids(bundles.listForCompliance(CUSTOMER, OsPlatform.android, false)));
	}

	/** Every object of the customer carries "k"="v"; each list finds the one of its own type. */
	private static void assertProfileList(ProfileListInterface<?> list, long id, long osId) {
		// osId must be the OS of the object with this id. The foreign-OS check uses IOS when osId
		// is ANDROID and ANDROID otherwise, so it never asks for the object's own OS.
		assertEquals(Arrays.asList(id), ids(list.list(CUSTOMER)));
		assertEquals(Collections.emptyList(), ids(list.list(2999L)));
		assertEquals(Arrays.asList(id), ids(list.listByProperty(CUSTOMER, "k", "v")));
		// Value w exists on no row, so a property search must match the value and not only the
		// key.
		assertEquals(Collections.emptyList(), ids(list.listByProperty(CUSTOMER, "k", "w")));
		assertEquals(Arrays.asList(id), ids(list.listByOsId(CUSTOMER, osId)));
		assertEquals(Collections.emptyList(), ids(list.listByOsId(CUSTOMER, osId == ANDROID ? IOS : ANDROID)));
	}

	/**
	 * Keeps the list's order, so comparisons with Arrays.asList also assert the order.
	 */
	private static List<Long> ids(List<? extends ManagedObject> objects) {
		List<Long> ids = new ArrayList<>();
		for (ManagedObject object : objects) {
			ids.add(object.getManagedObjectId());
		}
		return ids;
	}
}
