/*
 * Checks MessageUtils built for the German locale: each ComplianceCriteriaType must map to a real
 * message, unknown keys come back wrapped in the missing marker, and arguments fill placeholders.
 * NotAuthorizedException must resolve its message key as well. All the expected texts are English.
 */
package com.dalvavio.mobilecontrol.server.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.Test;

import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.exception.NotAuthorizedException;

public class MessageUtilsTest {

	/**
	 * Built for German, yet the assertions below expect English text.
	 */
	private final MessageUtils messages = new MessageUtils(Locale.GERMAN);

	@Test
	public void everyCriteriaTypeMapsToItsViolationMessage() {
		for (ComplianceCriteriaType type : ComplianceCriteriaType.values()) {
			String message = messages.mapCriteriaKeyToDisplayName(type);
			// A type fails if its message carries the missing marker or starts with Unknown, as
			// the text for an unknown criteria type does.
			assertFalse(type + ": " + message, message.contains(MessageUtils.MISSING_MESSAGE_MARKER) || message.startsWith("Unknown"));
		}
		assertEquals("Encryption is not active", messages.mapCriteriaKeyToDisplayName(ComplianceCriteriaType.wd_encryption_active));
		assertEquals("Jailbreak detected", messages.mapCriteriaKeyToDisplayName(ComplianceCriteriaType.ios_jailbreak_allowed));
	}

	@Test
	public void missingKeysAreMarkedAndValuesReplaceTheirPlaceholders() {
		// The key framed by the marker word and spaces, exactly as shown.
		assertEquals(" MISSING no_such_key MISSING ", messages.getLocalizedMessage("no_such_key"));
		assertEquals("Unknown compliance rule violated: x", messages.getLocalizedMessage(
				MessageUtils.MSG_COMPLIANCE_VIOLATION_UNKNOWN_CRITERIA_TYPE, new String[] { "x" }));
	}

	@Test
	public void notAuthorizedExceptionIsLocalizedFromItsKey() {
		// Built with a message key and language fr; getLocalizedMessage must resolve the key to
		// the English text.
		NotAuthorizedException e = new NotAuthorizedException(NotAuthorizedException.WELCOME_MESSAGE, "fr");
		assertEquals("Please sign in with your company account to set up this device.", e.getLocalizedMessage());
	}
}
