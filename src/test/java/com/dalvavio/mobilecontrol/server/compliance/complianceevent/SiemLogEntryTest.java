/*
 * Serialises a SiemLogEntry to one JSON object with nested customer and device parts, then reads
 * it back through JSONTools and serialises it again to the same string.
 */
package com.dalvavio.mobilecontrol.server.compliance.complianceevent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.tools.JSONTools;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SiemLogEntryTest {

	@Test
	public void entryIsOneJsonObjectWithCustomerAndDeviceParts() throws Exception {
		String json = new SiemLogEntry(1700000000000L, "warn", 3700L, "customer", 3701L, "phone", "Android 9", "compliance violation detected",
				"root (su found)").toJsonString();
		ObjectMapper mapper = new ObjectMapper();
		// Comparing parsed trees ignores key order and whitespace but requires the nesting:
		// customer and device ids with names, and the OS under device.
		assertEquals(mapper.readTree("{\"timestamp\":1700000000000,\"severity\":\"warn\",\"customer\":{\"id\":3700,\"name\":\"customer\"},"
				+ "\"device\":{\"id\":3701,\"name\":\"phone\",\"os\":\"Android 9\"},\"type\":\"compliance violation detected\",\"info\":\"root (su found)\"}"),
				mapper.readTree(json));
		// The read-back entry must produce exactly the same string, key order included.
		assertEquals(json, JSONTools.fromJson(json, SiemLogEntry.class).toJsonString());
	}
}
