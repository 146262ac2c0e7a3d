package com.dalvavio.mobilecontrol.server.tools;

/**
 * Reads and writes the boolean flags that are stored as strings ("1"/"0" or "true"/"false").
 */
public class BooleanParser {

	private BooleanParser() {
	}

	/**
	 * @return true for "1" and for "true" in any letter case; false for anything else, null included
	 */
	public static boolean isValueTrue(String value) {
		return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
	}

	/**
	 * @return "1" for true and "0" for false, which isValueTrue reads back
	 */
	public static String parseStringNumber(boolean value) {
		return value ? "1" : "0";
	}
}
