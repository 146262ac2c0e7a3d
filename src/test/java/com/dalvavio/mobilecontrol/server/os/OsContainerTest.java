/*
 * Runs OsList, OsGateway and OsService in the container against four OS rows, 1000 to 1003.
 * Listings are filtered to that id range, so OS rows written elsewhere don't change the asserted
 * lists, while the order the beans return is kept.
 */
package com.dalvavio.mobilecontrol.server.os;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * The OS beans on rows 1000-1003: two Windows Phone versions and a Windows desktop version, and the
 * default Windows desktop OS.
 */
public class OsContainerTest {

	@BeforeClass
	public static void insertOss() throws Exception {
		// Looked up first so the container is running when the rows go in.
		ServerContainer.lookup(OsList.class);
		TestDatabase.update("INSERT INTO os (osid, platform, name, version) VALUES (1000, 'windowsphone', 'Windows Phone 10', '10.0'),"
				+ " (1001, 'windowsphone', 'Windows Phone 8', '8.1'), (1002, 'windowsdesktop', 'Windows 10', '10.0.1'),"
				+ " (1003, 'windowsdesktop', 'Windows', '---')");
	}

	private static List<Long> ownIds(List<Os> oss) {
		return oss.stream().map(Os::getOsId).filter(id -> id >= 1000 && id <= 1999).collect(Collectors.toList());
	}

	@Test
	public void osListListsTheOssOfAPlatformByVersionAndAllByName() throws Exception {
		OsList osList = ServerContainer.lookup(OsList.class);
		// Within a platform the expected order is 1000 (version 10.0) before 1001 (version 8.1).
		assertEquals(Arrays.asList(1000L, 1001L), ownIds(osList.list(OsPlatform.windowsphone)));
		// Over all platforms, sorted by name: Windows, Windows 10, Windows Phone 10, Windows Phone
		// 8.
		assertEquals(Arrays.asList(1003L, 1002L, 1000L, 1001L), ownIds(osList.list()));
	}

	@Test
	public void osGatewayAndOsServiceReturnTheDefaultOs() throws Exception {
		// 1003, the desktop row with version ---, is expected as the default desktop OS.
		assertEquals(Long.valueOf(1003), ServerContainer.lookup(OsGateway.class).getDefault(OsPlatform.windowsdesktop).getOsId());
		// OsService comes through bean rather than lookup, and both paths must give 1003.
		OsService osService = ServerContainer.bean(OsService.class);
		assertEquals(Long.valueOf(1003), osService.getDefaultOs(OsPlatform.windowsdesktop).getOsId());
	}
}
