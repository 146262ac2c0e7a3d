/*
 * Static helper that writes one step summary both to log4j and to standard output, so progress
 * shows on the console whatever logging is configured.
 */
package com.dalvavio.mobilecontrol.migrator.util;

import org.apache.log4j.Logger;

/**
 * Reports the result of one migration step: its number, how many rows it handled and of what.
 */
public class SetupLogger {

	private static final Logger LOGGER = Logger.getLogger(SetupLogger.class);

	/**
	 * Private, so no instances are created.
	 */
	private SetupLogger() {
	}

	/**
	 * Logs the count of a step and prints it to stdout, as the suite does with its start and end.
	 * Example: ("2", 1, "operating systems") gives "Step 2: 1 operating systems".
	 */
	public static void log(String step, int count, String what) {
		String message = "Step " + step + ": " + count + " " + what;
		LOGGER.info(message);
		System.out.println(message);
	}
}
