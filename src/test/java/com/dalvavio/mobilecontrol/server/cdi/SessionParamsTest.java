/*
 * Checks how SessionParams keeps request parameters. copyRequestParameters replaces what was
 * stored and keeps only prefixed keys, while addRequestParameters merges into the stored values.
 * The typed getters turn the stored strings into Long, Integer or Boolean values.
 */
package com.dalvavio.mobilecontrol.server.cdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SessionParamsTest {

	/**
	 * Pairs the arguments as key, value; an odd count runs past the array's end.
	 */
	private static Map<String, String> parameters(String... keysAndValues) {
		Map<String, String> parameters = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			parameters.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return parameters;
	}

	@Test
	public void keepsTheParametersWithThePrefixOfTheLastRequest() {
		SessionParams params = new SessionParams();
		// The second copy replaces the first, so the stored object id 42 is gone.
		params.copyRequestParameters(parameters(SessionParams.PARAM_OBJECT_ID, "42", SessionParams.PARAM_APP_TYPE, "iosFile"));
		params.copyRequestParameters(parameters(SessionParams.PARAM_EDIT_MODE, "true", "objectId", "7"));
		assertNull(params.getAsStringParam(SessionParams.PARAM_OBJECT_ID));
		// The plain key objectId is not kept, while the edit mode key is.
		assertNull(params.getAsStringParam("objectId"));
		assertTrue(params.getParamAsBoolean(params.getEditMode()));

		// Adding merges: the edit mode is overwritten with false and the object id is added.
		params.addRequestParameters(parameters(SessionParams.PARAM_OBJECT_ID, "42", SessionParams.PARAM_EDIT_MODE, "false"));
		assertEquals(Long.valueOf(42), params.getParamAsLong(params.getObjectId()));
		// The same stored string 42 reads as both Long and Integer.
		assertEquals(Integer.valueOf(42), params.getParamAsInteger(SessionParams.PARAM_OBJECT_ID));
		assertFalse(params.getParamAsBoolean(SessionParams.PARAM_EDIT_MODE));
	}

	@Test
	public void readsMissingAndEmptyValuesAsNullOrFalse() {
		SessionParams params = new SessionParams();
		// An empty value reads as a null Long; a key never set reads as a null Integer and as
		// false.
		params.addRequestParameter(SessionParams.PARAM_OBJECT_ID, "");
		assertNull(params.getParamAsLong(SessionParams.PARAM_OBJECT_ID));
		assertNull(params.getParamAsInteger(SessionParams.PARAM_CREATE_NEW));
		assertFalse(params.getParamAsBoolean(SessionParams.PARAM_CREATE_NEW));
	}
}
