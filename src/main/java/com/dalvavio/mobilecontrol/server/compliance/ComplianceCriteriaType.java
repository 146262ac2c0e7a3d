/*
 * Criterion keys for compliance checks. The prefix of each constant groups it: general ones first,
 * then android, ios, wp and wd. The constants are lower case, so name() yields the key text
 * directly. Renaming a constant changes that text, and reordering changes the ordinal values.
 */
package com.dalvavio.mobilecontrol.server.compliance;

/**
 * The compliance criteria a device is checked against. Each constant names one criterion key.
 */
public enum ComplianceCriteriaType {
	general_min_osversion,
	general_max_osversion,
	general_min_clientversion,
	general_max_client_sync_gap,
	general_blacklisted_apps,
	general_whitelisted_apps,
	general_mandatory_apps,
	general_data_roaming_enabled,
	general_voice_roaming_enabled,
	general_managed,
	general_passcode_present,
	general_smsec_max_scan_gap,
	general_smsec_malware_allowed,
	general_smsec_suspicious_allowed,
	general_smsec_unwanted_allowed,
	general_smsec_usage_access,
	android_root_allowed,
	android_adb_allowed,
	android_usage_access,
	android_knox_container_active,
	android_nonmarket_allowed,
	android_encryption_active,
	ios_jailbreak_allowed,
	ios_max_app_sync_gap,
	ios_encryption_active,
	ios_app_locate_active,
	ios_mandatory_profiles,
	wp_max_app_sync_gap,
	wp_encryption_active,
	wd_encryption_active,
	wd_defender_enabled,
	wd_defender_computer_state_clean,
	wd_defender_signature_up_to_date
}
