/*
 * Exercises the VPP cache gateways in the container: licenses, users and since-modified tokens,
 * each keyed under a token hash. A merge whose key matches an existing row replaces that row
 * instead of adding a second one, and a find with a missing key returns null. The license test
 * writes rows, rewrites one, checks each filtered list and then deletes step by step until none is
 * left. The other tests check that a later merge wins and that the key parts separate entries.
 */
package com.dalvavio.mobilecontrol.server.applevpp.dbcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken.SinceModifiedTokenForRequest;
import com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken.SinceModifiedTokenForRequestGateway;
import com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken.SinceModifiedTokenForRequestPK;
import com.dalvavio.mobilecontrol.server.applevpp.dbcache.sincemodifiedtoken.SinceModifiedTokenRequest;
import com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense.VppLicense;
import com.dalvavio.mobilecontrol.server.applevpp.dbcache.vpplicense.VppLicenseGateway;
import com.dalvavio.mobilecontrol.server.applevpp.dbcache.vppuser.VppUserGateway;
import com.dalvavio.mobilecontrol.server.applevpp.dbcache.vppuser.VppUserPK;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.AssetJson;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.LicenseJson;
import com.dalvavio.mobilecontrol.server.applevpp.json.entities.VppUserJson;
import com.dalvavio.mobilecontrol.server.applevpp.json.response.LicensesResponse;
import com.dalvavio.mobilecontrol.server.tools.JSONTools;
import com.dalvavio.testsupport.ServerContainer;
import com.dalvavio.testsupport.TestDatabase;

/**
 * The VPP cache gateways in the container; their rows carry the token hash "token-3400".
 */
public class AppleVppCacheContainerTest {

	/**
	 * Every row written here carries this token hash, so the SQL counts at the end find exactly
	 * this test's rows.
	 */
	private static final String TOKEN = "token-3400";

	/**
	 * Builds an associated license; the user and serial number may be null or empty, so the
	 * filters can be tested against missing values.
	 */
	private static LicenseJson license(String licenseId, String adamId, String user, String serialNumber) {
		LicenseJson license = new LicenseJson();
		license.setLicenseId(licenseId);
		license.setAdamId(adamId);
		license.setStatus(VppLicense.STATUS_ASSOCIATED);
		license.setClientUserIdStr(user);
		license.setSerialNumber(serialNumber);
		return license;
	}

	/**
	 * Sorts the ids so the assertions do not depend on the order in which a gateway returns rows.
	 */
	private static List<String> ids(List<VppLicense> licenses) {
		List<String> ids = new ArrayList<>();
		for (VppLicense license : licenses) {
			ids.add(license.getId().getLicenseId());
		}
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void licensesAreReplacedListedAndDeleted() throws Exception {
		VppLicenseGateway gateway = ServerContainer.lookup(VppLicenseGateway.class);
		// l1 has no serial number, l3 an empty one and l2 no user; l4 and l5 belong to the other
		// app.
		gateway.merge(Arrays.asList(license("l1", "app", "u1", null), license("l2", "app", null, "S2"), license("l3", "app", "u1", ""),
				license("l4", "other", "u1", "S4"), license("l5", "other", "u2", "S5")), TOKEN);
		// Merging l3 again replaces its row, which then has user u2 and serial S3.
		gateway.merge(Arrays.asList(license("l3", "app", "u2", "S3")), TOKEN);
		// The list filters by token and adam id, so only the three app licenses match.
		assertEquals(Arrays.asList("l1", "l2", "l3"), ids(gateway.list(TOKEN, "app")));
		// l1 with a null serial is dropped; l3 now has S3 and so counts as non-empty.
		assertEquals(Arrays.asList("l2", "l3"), ids(gateway.listByAdamIdAndSerialNumberNotEmpty(TOKEN, "app")));
		// l3 moved to u2, so u1 keeps only l1 and l4, across both apps.
		assertEquals(Arrays.asList("l1", "l4"), ids(gateway.listByClientUserId(TOKEN, "u1")));
		// Another token hash sees none of these rows.
		assertEquals(Collections.emptyList(), gateway.list("another token", "app"));

		// Trace of the deletes: u1 removes l1 and l4, the id removes l2, S3 with app removes l3,
		// and u2 with the adam id nothing matches no row; l5 remains.
		gateway.deleteLicensesOfRetiredUser(TOKEN, "u1");
		gateway.deleteByLicenseId(TOKEN, "l2");
		gateway.deleteBySerialNumberAndAdamId(TOKEN, "S3", "app");
		gateway.deleteByClientUserIdStrAndAdamId(TOKEN, "u2", "nothing");
		assertEquals(Arrays.asList(Arrays.<Object>asList("l5")), TestDatabase.query("SELECT licenseid FROM vpplicensecache WHERE stokenhash=?", TOKEN));
		// u2 with the right adam id now removes l5, so the token has no rows left.
		gateway.deleteByClientUserIdStrAndAdamId(TOKEN, "u2", "other");
		assertEquals(0, TestDatabase.query("SELECT licenseid FROM vpplicensecache WHERE stokenhash=?", TOKEN).size());
	}

	@Test
	public void theIrrevocableFlagOfTheServiceIsCached() throws Exception {
		VppLicenseGateway gateway = ServerContainer.lookup(VppLicenseGateway.class);
		// Parses the licenses response as the service sends it, with the isIrrevocable key.
		LicensesResponse response = JSONTools.fromJson("{\"licenses\":[{\"licenseId\":\"l9\",\"adamId\":\"kept\","
				+ "\"status\":\"Associated\",\"isIrrevocable\":true,\"serialNumber\":\"S9\"}]}", LicensesResponse.class);
		gateway.merge(response.getLicenses(), TOKEN);
		List<VppLicense> cached = gateway.list(TOKEN, "kept");
		// The row is deleted before the assertions so a failing assertion does not leave it
		// behind; the loaded entity keeps its value.
		gateway.deleteByLicenseId(TOKEN, "l9");
		assertTrue(cached.get(0).isIrrevocable());
		// AssetJson reads the same isIrrevocable key from an asset.
		assertTrue(JSONTools.fromJson("{\"adamIdStr\":\"kept\",\"isIrrevocable\":true}", AssetJson.class).isIrrevocable());
	}

	@Test
	public void usersAreReplacedAndFound() throws Exception {
		VppUserGateway gateway = ServerContainer.lookup(VppUserGateway.class);
		VppUserJson user = new VppUserJson();
		user.setClientUserIdStr("c1");
		user.setEmail("old@example.com");
		user.setStatus("Registered");
		// The first merge stores c1 as Registered with the old email.
		gateway.merge(Collections.singletonList(user), TOKEN);
		user.setEmail("new@example.com");
		user.setStatus("Associated");
		// The second merge has the same client id and token, so it replaces the row's email and
		// status.
		gateway.merge(Collections.singletonList(user), TOKEN);
		VppUserPK key = new VppUserPK();
		key.setClientUserIdStr("c1");
		key.setsTokenHash(TOKEN);
		assertEquals("new@example.com", gateway.find(key).getEmail());
		assertEquals("Associated", gateway.find(key).getStatus());
		// Changing only the client id gives a key with no row, and find returns null.
		key.setClientUserIdStr("c2");
		assertNull(gateway.find(key));
	}

	@Test
	public void sinceModifiedTokensAreReplacedAndFound() throws Exception {
		SinceModifiedTokenForRequestGateway gateway = ServerContainer.lookup(SinceModifiedTokenForRequestGateway.class);
		SinceModifiedTokenForRequestPK key = new SinceModifiedTokenForRequestPK();
		key.setSinceModifiedTokenRequest(SinceModifiedTokenRequest.LICENSES);
		key.setsTokenHash(TOKEN);
		// Two merges under one key: the later value, second, must win.
		for (String value : Arrays.asList("first", "second")) {
			SinceModifiedTokenForRequest token = new SinceModifiedTokenForRequest();
			token.setId(key);
			token.setSinceModifiedToken(value);
			gateway.merge(token);
		}
		assertEquals("second", gateway.find(key).getSinceModifiedToken());
		// The same token with another request type is a separate key and has no entry.
		key.setSinceModifiedTokenRequest(SinceModifiedTokenRequest.USERS);
		assertNull(gateway.find(key));
	}
}
