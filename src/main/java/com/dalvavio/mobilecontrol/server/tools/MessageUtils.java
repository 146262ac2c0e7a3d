/*
 * Looks up localized strings from the messages.core_messages resource bundle for one locale fixed
 * at construction, and turns compliance criteria types into the message text shown for a
 * violation. getLocalizedMessage returns a marked placeholder instead of throwing for unknown
 * keys, and its two-argument form substitutes positional {i} tokens. mapCriteriaKeyToDisplayName
 * checks the criteria type against a fixed chain of cases and passes the matching message key to
 * getLocalizedMessage, falling back to a generic message that names the unmatched type.
 */
package com.dalvavio.mobilecontrol.server.tools;

import com.dalvavio.mobilecontrol.server.compliance.ComplianceCriteriaType;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * More flexible than {@link ResourceBundle} but only for {@link String} objects, lookup for missing keys, parameter substitution.
 *
 *
 */
public class MessageUtils {

	/**
	 * Base name in dotted form, so getBundle looks for core_messages properties files or classes
	 * inside the messages package.
	 */
	public static final String MESSAGE_BUNDLE = "messages.core_messages";

	/**
	 * Placed on both sides of a missing key, spaces included. Example: key foo yields " MISSING
	 * foo MISSING ".
	 */
	public static final String MISSING_MESSAGE_MARKER = " MISSING ";
	
	/**
	 * Used only as the fallback key in mapCriteriaKeyToDisplayName; its text receives the
	 * unmatched criteria type as {0}.
	 */
	public static final String MSG_COMPLIANCE_VIOLATION_UNKNOWN_CRITERIA_TYPE = "compliance_violation_unknown_criteria_type";
	public static final String MSG_COMPLIANCE_VIOLATION_LOCATION_FEATURE_NOT_ACTIVE = "compliance_violation_location_feature_not_active";
	public static final String MSG_COMPLIANCE_VIOLATION_ANDROID_DEBUG_BRIDGE_ENABLED = "compliance_violation_android_debug_bridge_enabled";
	public static final String MSG_COMPLIANCE_VIOLATION_UNWANTED_APP_DETECTED = "compliance_violation_unwanted_app_detected";
	public static final String MSG_COMPLIANCE_VIOLATION_SUSPICIOUS_APP_DETECTED = "compliance_violation_suspicious_app_detected";
	public static final String MSG_COMPLIANCE_VIOLATION_SMSEC_SCAN_GAP_TOO_LARGE = "compliance_violation_smsec_scan_gap_too_large";
	public static final String MSG_COMPLIANCE_VIOLATION_MALWARE_DETECTED = "compliance_violation_malware_detected";
	public static final String MSG_COMPLIANCE_VIOLATION_APP_NOT_WHITELISTED = "compliance_violation_app_not_whitelisted";
	/**
	 * Shared by ios_max_app_sync_gap and wp_max_app_sync_gap, so both criteria show the same text.
	 */
	public static final String MSG_COMPLIANCE_VIOLATION_APP_SYNC_GAP_TOO_LARGE = "compliance_violation_app_sync_gap_too_large";
	public static final String MSG_COMPLIANCE_VIOLATION_MANDATORY_IOS_PROFILE_NOT_INSTALLED = "compliance_violation_mandatory_ios_profile_not_installed";
	public static final String MSG_COMPLIANCE_VIOLATION_JAILBREAK_DETECTED = "compliance_violation_jailbreak_detected";
	public static final String MSG_COMPLIANCE_VIOLATION_ROOT_RIGHTS_DETECTED = "compliance_violation_root_rights_detected";
	public static final String MSG_COMPLIANCE_VIOLATION_NON_MARKET_APPS_ALLOWED = "compliance_violation_non_market_apps_allowed";
	/**
	 * Shared by android_encryption_active, ios_encryption_active, wp_encryption_active and
	 * wd_encryption_active, so all four platforms show the same text.
	 */
	public static final String MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE = "compliance_violation_encryption_not_active";
	public static final String MSG_COMPLIANCE_VIOLATION_VOICE_ROAMING_ACTIVE = "compliance_violation_voice_roaming_active";
	public static final String MSG_COMPLIANCE_VIOLATION_NO_PASSCODE_PRESENT = "compliance_violation_no_passcode_present";
	public static final String MSG_COMPLIANCE_VIOLATION_OS_VERSION_TOO_LOW = "compliance_violation_os_version_too_low";
	public static final String MSG_COMPLIANCE_VIOLATION_CLIENT_VERSION_TOO_LOW = "compliance_violation_client_version_too_low";
	public static final String MSG_COMPLIANCE_VIOLATION_SYNC_GAP_TOO_LARGE = "compliance_violation_sync_gap_too_large";
	public static final String MSG_COMPLIANCE_VIOLATION_MANDATORY_APP_NOT_INSTALLED = "compliance_violation_mandatory_app_not_installed";
	public static final String MSG_COMPLIANCE_VIOLATION_NOT_MANAGED = "compliance_violation_not_managed";
	public static final String MSG_COMPLIANCE_VIOLATION_DATA_ROAMING_ACTIVE = "compliance_violation_data_roaming_active";
	public static final String MSG_COMPLIANCE_VIOLATION_FOUND_BLACKLISTED_APP = "compliance_violation_found_blacklisted_app";
	/**
	 * The key string contains android_ while the constant name does not; bundle files must use the
	 * key string.
	 */
	public static final String MSG_COMPLIANCE_VIOLATION_KNOX_CONTAINER_ACTIVE = "compliance_violation_android_knox_container_active";
	/**
	 * The constant name says MAX_OSVERSION but the key ends in os_version_too_high; bundle files
	 * must use the key string.
	 */
	public static final String MSG_COMPLIANCE_VIOLATION_MAX_OSVERSION = "compliance_violation_os_version_too_high";
	public static final String MSG_COMPLIANCE_VIOLATION_ANDROID_USAGE_ACCESS = "compliance_violation_android_usage_access_not_active";
	public static final String MSG_COMPLIANCE_VIOLATION_SMSEC_USAGE_ACCESS = "compliance_violation_smsec_usage_access_not_active";
	public static final String MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_COMPUTER_STATE_NOT_CLEAN = "compliance_violation_windowsdesktop_defender_computer_state_not_clean";
	public static final String MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_SIGNATURES_NOT_UP_TO_DATE = "compliance_violation_windowsdesktop_defender_signatures_not_up_to_date";
	public static final String MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_TURNED_OFF = "compliance_violation_windowsdesktop_defender_turned_off";
			
	/**
	 * Resolved once in the constructor; later lookups do not follow a change of the JVM default
	 * locale.
	 */
	protected ResourceBundle bundle;
	
	/**
	 * @param locale Caller has to be aware of matching the provided locale with the current locale. 
	 */
	public MessageUtils(Locale locale) {
		// getBundle throws MissingResourceException when no bundle with this base name exists at
		// all, so construction fails instead of each later lookup; a locale without its own file
		// falls back along the standard candidate chain.
		bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, locale);
	}

	/**
	 * @return Returns the localized message. If messageKey could not be found, then the messageKey enclosed in MISSING_MESSAGE_MARKER is returned. 
	 */
	public String getLocalizedMessage(String messageKey) {
		try {
			// getObject also lets non-String bundle values through as their toString text; a null
			// key throws NullPointerException, which this catch does not handle.
			return bundle.getObject(messageKey).toString();
		} catch (MissingResourceException mse) {
			return MISSING_MESSAGE_MARKER + messageKey + MISSING_MESSAGE_MARKER;
		}
	}
	
	/**
	 * @return Returns the localized message with {i} replaced by values[i]. If textKey could not be found, then the textKey enclosed in MISSING_MESSAGE_MARKER is returned. 
	 */
	public String getLocalizedMessage(String textKey, String[] values) {
		// A missing key yields the marker text, which holds no {i} tokens, so the substitutions
		// below leave it unchanged.
		String message = getLocalizedMessage(textKey);
		// Plain text replace, not MessageFormat: every occurrence of a token is replaced, tokens
		// without a value stay as written, and a null array or element throws
		// NullPointerException. Example: "App {0} on {1}" with {"X", "Y"} gives "App X on Y". A
		// value that itself contains a later token, such as {1} inside values[0], is replaced
		// again in the next round.
		for (int i = 0; i < values.length; i++) {
			message = message.replace("{" + i + "}", values[i]);
		}
		return message;
	}
	
	/**
	 * Cases are tested in order with equals and the first match returns; a null argument throws
	 * NullPointerException at the first test. Several types share one message key, so the returned
	 * text alone does not identify the type.
	 */
	public String mapCriteriaKeyToDisplayName(ComplianceCriteriaType complianceCriteriaType) {
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_blacklisted_apps)) {
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_FOUND_BLACKLISTED_APP);
		}
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_data_roaming_enabled))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_DATA_ROAMING_ACTIVE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_managed))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_NOT_MANAGED);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_mandatory_apps))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MANDATORY_APP_NOT_INSTALLED);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_max_client_sync_gap))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_SYNC_GAP_TOO_LARGE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_min_clientversion))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_CLIENT_VERSION_TOO_LOW);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_min_osversion))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_OS_VERSION_TOO_LOW);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_passcode_present))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_NO_PASSCODE_PRESENT);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_voice_roaming_enabled))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_VOICE_ROAMING_ACTIVE);

		// Here a type naming a required state maps to the message for that state being absent,
		// such as encryption not active.
		if (complianceCriteriaType.equals(ComplianceCriteriaType.android_encryption_active))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.android_nonmarket_allowed))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_NON_MARKET_APPS_ALLOWED);
		// Types ending in _allowed map to the message for the condition having been found, e.g.
		// root rights detected.
		if (complianceCriteriaType.equals(ComplianceCriteriaType.android_root_allowed))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_ROOT_RIGHTS_DETECTED);

		if (complianceCriteriaType.equals(ComplianceCriteriaType.ios_encryption_active))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.ios_jailbreak_allowed))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_JAILBREAK_DETECTED);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.ios_mandatory_profiles))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MANDATORY_IOS_PROFILE_NOT_INSTALLED);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.ios_max_app_sync_gap))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_APP_SYNC_GAP_TOO_LARGE);
		// general_whitelisted_apps sits among the ios cases but still applies to any type order,
		// since each check compares one exact type.
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_whitelisted_apps))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_APP_NOT_WHITELISTED);

		// The smsec _allowed types map to detection messages, e.g. general_smsec_malware_allowed
		// gives the malware-detected key.
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_smsec_malware_allowed))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MALWARE_DETECTED);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_smsec_max_scan_gap))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_SMSEC_SCAN_GAP_TOO_LARGE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_smsec_suspicious_allowed))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_SUSPICIOUS_APP_DETECTED);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_smsec_unwanted_allowed))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_UNWANTED_APP_DETECTED);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.android_adb_allowed))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_ANDROID_DEBUG_BRIDGE_ENABLED);
		// ios_app_locate_active maps to the message for the location feature being inactive.
		if (complianceCriteriaType.equals(ComplianceCriteriaType.ios_app_locate_active))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_LOCATION_FEATURE_NOT_ACTIVE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.android_knox_container_active))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_KNOX_CONTAINER_ACTIVE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_max_osversion))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_MAX_OSVERSION);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.android_usage_access))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_ANDROID_USAGE_ACCESS);
		
		// The wp types reuse keys of the ios and android cases rather than having keys of their
		// own.
		if (complianceCriteriaType.equals(ComplianceCriteriaType.wp_max_app_sync_gap))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_APP_SYNC_GAP_TOO_LARGE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.wp_encryption_active))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE);

		if (complianceCriteriaType.equals(ComplianceCriteriaType.general_smsec_usage_access))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_SMSEC_USAGE_ACCESS);

		// wd_encryption_active reuses the shared encryption key, while the three wd_defender types
		// each have a key of their own.
		if (complianceCriteriaType.equals(ComplianceCriteriaType.wd_encryption_active))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_ENCRYPTION_NOT_ACTIVE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.wd_defender_computer_state_clean))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_COMPUTER_STATE_NOT_CLEAN);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.wd_defender_signature_up_to_date))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_SIGNATURES_NOT_UP_TO_DATE);
		if (complianceCriteriaType.equals(ComplianceCriteriaType.wd_defender_enabled))
			return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_WINDOWSDESKTOP_DEFENDER_TURNED_OFF);
		
		// Reached for any type with no case above; its String.valueOf text fills {0}. If the
		// fallback key is itself missing, the marker text is returned and no substitution happens.
		return getLocalizedMessage(MSG_COMPLIANCE_VIOLATION_UNKNOWN_CRITERIA_TYPE, 
					new String[] {String.valueOf(complianceCriteriaType)});
	}
}
