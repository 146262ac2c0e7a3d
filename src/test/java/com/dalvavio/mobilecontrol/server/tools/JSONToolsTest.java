/*
 * Checks JSONTools' conversions between objects, JSON text or UTF-8 bytes, and Base64-wrapped
 * JSON. It also checks that reading bad or empty input returns null instead of throwing.
 */
package com.dalvavio.mobilecontrol.server.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class JSONToolsTest {

	@Test
	public void objectsGoToJsonAndBase64JsonAndBack() {
		Map<String, Integer> value = Collections.singletonMap("a", 1);
		assertEquals("{\"a\":1}", JSONTools.toJsonString(value));
		// Must equal the standard Base64 of the UTF-8 JSON text.
		assertEquals(Base64.encodeBase64String("{\"a\":1}".getBytes(StandardCharsets.UTF_8)), JSONTools.toJsonStringB64(value));
		// Map equality compares values with equals, so the number must be read back as an Integer
		// for this to pass.
		assertEquals(value, JSONTools.fromJson("{\"a\":1}", Map.class));
		assertEquals(value, JSONTools.fromJson("{\"a\":1}".getBytes(StandardCharsets.UTF_8), Map.class));
		assertEquals(value, JSONTools.fromJsonB64(JSONTools.toJsonStringB64(value), Map.class));
	}

	@Test
	public void emptyOrUnreadableInputGivesNull() {
		// Malformed text, empty text, empty bytes and null Base64 input must all give null.
		assertNull(JSONTools.fromJson("{broken", Map.class));
		assertNull(JSONTools.fromJson("", Map.class));
		assertNull(JSONTools.fromJson(new byte[0], Map.class));
		assertNull(JSONTools.fromJsonB64(null, Map.class));
		assertNull(JSONTools.fromJsonB64("e2Jyb2tlbg==", Map.class));
	}
}
