/*
 * Round-trips a DepProfile through the AppleDepProfile entity. fromJson copies the profile name
 * and stores the JSON as Base64 text, and toJson rebuilds a DepProfile whose toString must equal
 * the original's.
 */
package com.dalvavio.mobilecontrol.server.appledep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import com.dalvavio.mobilecontrol.server.appledep.entity.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.appledep.json.entity.DepProfile;

public class AppleDepProfileTest {

	@Test
	public void aDepProfileRoundTripsThroughTheStoredJson() {
		DepProfile profile = new DepProfile("Staff", "https://mdm.example/dep", true, "magic");
		profile.setProfileUUID("uuid");
		profile.setSupervised(true);
		// The skip items are given in this order and must appear in the JSON array in the same
		// order.
		profile.setSkipSetupItems(Arrays.asList(DepProfile.SETUP_ITEM_SIRI, DepProfile.SETUP_ITEM_TOS));
		profile.addDeviceSerialNumber("C02X1");
		profile.addAnchorCert("cert");
		AppleDepProfile entity = new AppleDepProfile();
		entity.fromJson(profile);

		assertEquals("Staff", entity.getProfileName());
		// stored as Base64 of the JSON that the DEP web service reads
		String json = new String(Base64.decodeBase64(entity.getJson()), StandardCharsets.UTF_8);
		// Only substrings are checked, so key order and any other keys in the JSON may vary.
		assertTrue(json, json.contains("\"profile_name\":\"Staff\"") && json.contains("\"is_supervised\":true")
				&& json.contains("\"skip_setup_items\":[\"Siri\",\"TOS\"]"));
		// Comparing toString output checks every field that toString prints, not object identity.
		assertEquals(profile.toString(), entity.toJson().toString());
	}
}
