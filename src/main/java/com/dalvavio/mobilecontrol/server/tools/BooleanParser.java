/*
 * Static helper only; the private constructor blocks instances.
 */
package com.dalvavio.mobilecontrol.server.tools;

/**
 * Reads the boolean flags that are stored as strings ("1"/"0" or "true"/"false").
 */
public class BooleanParser {

	private BooleanParser() {
	}

	/**
	 * @return true for "1" and for "true" in any letter case; false for anything else, null included
	 */
	public static boolean isValueTrue(String value) {
		// Whitespace is trimmed first, so " 1 " and "TRUE" both give true, while "yes" gives
		// false.
		return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
	}
}
