package com.dalvavio.mobilecontrol.server.customer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvavio.mobilecontrol.server.appledep.json.entity.ServerToken;
import com.dalvavio.mobilecontrol.server.configuration.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.customer.sgnconfig.SgnServerConfiguration;
import com.dalvavio.mobilecontrol.server.customer.sspconfig.SSPProvisioningConfig;
import com.dalvavio.mobilecontrol.server.customer.sspconfig.SspPreselectedOwnership;
import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.exception.ParseException;
import com.dalvavio.mobilecontrol.server.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.ldap.LdapServerType;
import com.dalvavio.mobilecontrol.server.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.tools.IntegerParser;
import com.dalvavio.mobilecontrol.server.tools.StringUtils;
import com.dalvavio.mobilecontrol.server.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.tools.aes.DecryptionException;
import com.dalvavio.mobilecontrol.server.tools.aes.EncryptionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.jboss.logging.Logger;

/**
 * Some important methods to read customer specific configuration details
 */
public final class CustomerUtils {

	/**
	 * Should not be used.
	 */
	private CustomerUtils() {
	}

	/** Internal logger */
	private static final Logger logger = Logger.getLogger(CustomerUtils.class);

	public static String getPropertyValueOrDefault(Customer customer, String propKey, String defaultValue) {
		String value = customer.getPropertyValue(propKey);
		// Only a missing property is replaced by the default. An empty string is returned as
		// stored.
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Returns the current unencrypted SCEP Challengepassword password or null.
	 *
	 * @param customer
	 *            the customer to read the SCEP Challengepassword password for
	 * @param key
	 *            the server generated key used to en/decrypt data
	 * @param iv
	 *            the used initialization vector for AES en/decryption
	 * @return the password or null.
	 */
	public static String getSCEPPassword(Customer customer, byte[] key, byte[] iv) {
		String encryptedValue = customer.getPropertyValue("scep.challengePwd");

		if (encryptedValue != null) {
			try {
				// The decrypted bytes are turned into text with the platform default charset,
				// unlike the LDAP password, which is read as UTF-8. A decryption failure is logged
				// and yields null.
				return new String(AES.decodeAndDecrypt(encryptedValue, key, iv));
			} catch (DecryptionException e) {
				logger.error("could not decrypt SCEP Challengepassword password.", e);
			}
		}

		return null;
	}

	/**
	 * Returns the maximum number of failed logins for password policy
	 *
	 * @param customer
	 *            the customer to read configuration from
	 * @return the number of allowed failed logins respectively null if not set
	 */
	public static Integer getPasswordPolicyMaxFailedLogins(Customer customer) {
		String tmp = customer.getPropertyValue("pwdpolicy.maxFailedLogins");
		// A missing or empty value yields null, meaning no limit is configured.
		return (tmp != null) && !tmp.isEmpty() ? IntegerParser.parseInt(tmp) : null;
	}

	/**
	 * Returns the date and time when the appleVppSToken was uploaded.
	 *
	 * @param customer
	 *            the customer to read date from
	 * @return the upload date or null if token was not uploaded yet or the value could not be parsed
	 */
	public static Date getAppleVppSTokenUploadDate(Customer customer) {
		Date uploadDate = null;

		String asString = customer.getPropertyValue("apple.vpp.stoken.uploaddate");
		if ((asString != null) && (asString.length() > 0)) {
			try {
				// The value is stored as milliseconds since the epoch. Text that is not a whole
				// number is logged and treated as not uploaded.
				long tmp = Long.parseLong(asString);
				uploadDate = new Date(tmp);
			} catch (NumberFormatException e) {
				logger.error("could not parse VPP uploaded sToken \"" + asString + "\"", e);
			}
		}

		return uploadDate;
	}

	/**
	 * removes the ldap server configuration
	 *
	 * @param customer
	 *            the customer to remove ldap config from
	 */
	public static void removeLdapServerConfig(Customer customer) {
		// Deletes the same key set as setLdapServerConfig with a null config. A key added there
		// must be added here too.
		customer.deleteProperty("ldap.AlternativeGuid");
		customer.deleteProperty("ldap.AlternativeLoginField");
		customer.deleteProperty("ldap.DisplayName");
		customer.deleteProperty("ldap.Field.EmailAddress");
		customer.deleteProperty("ldap.Field.Firstname");
		customer.deleteProperty("ldap.Field.Lastname");
		customer.deleteProperty("ldap.Field.Username");
		customer.deleteProperty("ldap.Lookup.Password");
		customer.deleteProperty("ldap.Lookup.SearchBase");
		customer.deleteProperty("ldap.Lookup.User");
		customer.deleteProperty("ldap.Ssp.LoginGroup");
		customer.deleteProperty("ldap.Type");
		customer.deleteProperty("ldap.Url.Backup");
		customer.deleteProperty("ldap.Url.Primary");
	}

	/**
	 * Returns the current configured ldap server - if existing or null if not set
	 *
	 * @param customer
	 *            the customer to read ldap config from
	 * @param key
	 *            the server generated key used to en/decrypt data
	 * @param iv
	 *            the used initialization vector for AES en/decryption
	 * @return the ldap config or null
	 */
	public static LdapServerConfig getLdapServerConfig(Customer customer, byte[] key, byte[] iv) {
		LdapServerConfig ldapServerConfig = null;

		String propertyValue = customer.getPropertyValue("ldap.DisplayName");

		// The display name alone decides whether an LDAP config exists. With it absent the method
		// returns null, even if other "ldap." keys are stored.
		if (propertyValue != null) {
			try {
				ldapServerConfig = new LdapServerConfig();

				ldapServerConfig.setDisplayName(propertyValue);
				ldapServerConfig.setPrimaryUrl(customer.getPropertyValue("ldap.Url.Primary"));
				ldapServerConfig.setBackupUrl(customer.getPropertyValue("ldap.Url.Backup"));
				ldapServerConfig.setLookupSearchBase(customer.getPropertyValue("ldap.Lookup.SearchBase"));
				ldapServerConfig.setLookupUser(customer.getPropertyValue("ldap.Lookup.User"));
				ldapServerConfig.setSspLoginGroup(customer.getPropertyValue("ldap.Ssp.LoginGroup"));
				ldapServerConfig.setAlternativeGUID(customer.getPropertyValue("ldap.AlternativeGuid"));
				ldapServerConfig.setAlternativeLoginField(
						customer.getPropertyValue("ldap.AlternativeLoginField"));

				// The password is decrypted with the same key and iv used by setLdapServerConfig
				// and read as UTF-8. If this or the type lookup throws, the warning is logged and
				// the object filled so far is still returned, not null.
				ldapServerConfig.setLookupPassword(
						new String(AES.decodeAndDecrypt(customer.getPropertyValue("ldap.Lookup.Password"), key, iv),
								"UTF-8"));

				String tmp = customer.getPropertyValue("ldap.Type");
				if ((tmp == null) || tmp.isEmpty()) {
					ldapServerConfig.setType(LdapServerType.Unknown);
				} else {
					// The stored type must be the exact name of an LdapServerType constant, as
					// written by setLdapServerConfig through toString().
					ldapServerConfig.setType(LdapServerType.valueOf(customer.getPropertyValue("ldap.Type")));
				}

				/* Optional fields in ldap */
				String field = null;
				// Optional fields are set only when stored, so otherwise LdapServerConfig keeps
				// its own defaults.
				field = customer.getPropertyValue("ldap.Field.EmailAddress");
				if (field != null) {
					ldapServerConfig.setFieldEmailAddress(field);
				}
				field = customer.getPropertyValue("ldap.Field.Username");
				if (field != null) {
					ldapServerConfig.setFieldUsername(field);
				}
				field = customer.getPropertyValue("ldap.Field.Firstname");
				if (field != null) {
					ldapServerConfig.setFieldFirstName(field);
				}
				field = customer.getPropertyValue("ldap.Field.Lastname");
				if (field != null) {
					ldapServerConfig.setFieldLastName(field);
				}
			} catch (Exception e) {
				logger.warn("could not parse ldap server config", e); //$NON-NLS-1$
			}
		}

		return ldapServerConfig;
	}

	/**
	 * Set the ldap server configuration for the given customer
	 *
	 * @param customer
	 *            the customer to set ldap config to
	 * @param ldapServerConfig
	 *            the configuration or null to remove
	 * @param key
	 *            the server and customer generated key used to de/encrypt sensitive data parts
	 * @param iv
	 *            the used initialization vector for AES encryption
	 * @throws EncryptionException
	 */
	public static void setLdapServerConfig(Customer customer, LdapServerConfig ldapServerConfig, byte[] key, byte[] iv)
			throws EncryptionException {
		// This list of keys matches removeLdapServerConfig, and the two must stay in sync.
		if (ldapServerConfig == null) {
			customer.deleteProperty("ldap.DisplayName");
			customer.deleteProperty("ldap.Type");
			customer.deleteProperty("ldap.Url.Primary");
			customer.deleteProperty("ldap.Url.Backup");
			customer.deleteProperty("ldap.Lookup.User");
			customer.deleteProperty("ldap.Lookup.Password");
			customer.deleteProperty("ldap.Lookup.SearchBase");
			customer.deleteProperty("ldap.AlternativeGuid");
			customer.deleteProperty("ldap.AlternativeLoginField");
			customer.deleteProperty("ldap.Ssp.LoginGroup");
			customer.deleteProperty("ldap.Field.EmailAddress");
			customer.deleteProperty("ldap.Field.Username");
			customer.deleteProperty("ldap.Field.Firstname");
			customer.deleteProperty("ldap.Field.Lastname");

		} else {
			customer.setProperty("ldap.DisplayName", ldapServerConfig.getDisplayName());
			customer.setProperty("ldap.Type", ldapServerConfig.getType().toString());
			customer.setProperty("ldap.Url.Primary", ldapServerConfig.getPrimaryUrl());
			customer.setProperty("ldap.Url.Backup", ldapServerConfig.getBackupUrl());
			customer.setProperty("ldap.Lookup.User", ldapServerConfig.getLookupUser());
			// The password is stored only in encrypted, encoded form. getLdapServerConfig can read
			// it back only with the same key and iv.
			customer.setProperty("ldap.Lookup.Password",
					AES.encryptAndEncode(StringUtils.getBytesUtf8(ldapServerConfig.getLookupPassword()), key, iv));
			customer.setProperty("ldap.Lookup.SearchBase", ldapServerConfig.getLookupSearchBase());
			customer.setProperty("ldap.AlternativeGuid", ldapServerConfig.getAlternativeGUID());
			customer.setProperty("ldap.AlternativeLoginField",
					ldapServerConfig.getAlternativeLoginField());
			customer.setProperty("ldap.Ssp.LoginGroup", ldapServerConfig.getSspLoginGroup());

			// A null optional field is not written and is not deleted either, so a value stored
			// earlier stays in place.
			if (ldapServerConfig.getFieldEmailAddress() != null) {
				customer.setProperty("ldap.Field.EmailAddress", ldapServerConfig.getFieldEmailAddress());
			}
			if (ldapServerConfig.getFieldUsername() != null) {
				customer.setProperty("ldap.Field.Username", ldapServerConfig.getFieldUsername());
			}
			if (ldapServerConfig.getFieldFirstName() != null) {
				customer.setProperty("ldap.Field.Firstname", ldapServerConfig.getFieldFirstName());
			}
			if (ldapServerConfig.getFieldLastName() != null) {
				customer.setProperty("ldap.Field.Lastname", ldapServerConfig.getFieldLastName());
			}
		}
	}

	/**
	 * Checks based on configuration and properties if an EAS proxy is required.
	 * <p>
	 * It is required if an Exchange URL is configured, an MTA certificate fingerprint is given or the first REAP
	 * certificate fingerprint is stored for the customer.
	 *
	 * @param customer
	 * @param mtaCertFingerprint
	 * @param config
	 * @return true if an EAS proxy is required.
	 */
	public static boolean isEasProxy(Customer customer, String mtaCertFingerprint, MdmSystemConfiguration config) {
		boolean status = false;

		String easExchangeUrl = config.getEasExchangeUrl();
		// Only the fingerprint stored under index 0 is taken into account here.
		String certFPCUR = customer.getPropertyValue("reap.cert.fingerprint.0");

		// Any one of the three non-empty values is enough. The Exchange URL from the system
		// configuration is checked before the customer data.
		if ((easExchangeUrl != null) && !easExchangeUrl.isEmpty()) {
			status = true;
		} else if ((mtaCertFingerprint != null) && !mtaCertFingerprint.isEmpty()) {
			status = true;
		} else if ((certFPCUR != null) && !certFPCUR.isEmpty()) {
			status = true;
		}

		return status;
	}

	/**
	 * With given customer profile and MtaConfig, will return if the customer is configured with NAC feature.
	 * 
	 * @param customer
	 * @param config
	 * @return true if a known NAC type is set or NAC is configured on the MTA
	 */
	public static boolean isNac(Customer customer, MdmSystemConfiguration config) {
		boolean nacAvailable = false;
		String nacType = customer.getPropertyValue("nac.type");

		// Only these exact, case-sensitive type names count. Any other value, or none, counts only
		// if NAC is configured on the MTA.
		if ("cisco_ise".equals(nacType) || "dalvavio_utm".equals(nacType)
				|| "custom".equals(nacType) || "checkpoint".equals(nacType)
				|| "webservice".equals(nacType) || config.getNacMtaConfigured()) {
			nacAvailable = true;
		}

		return nacAvailable;
	}

	/**
	 * Shows if the advanced (SSW) license is available.
	 *
	 * @param customer
	 *            the customer
	 * @return true, if the customer has the advanced license
	 */
	public static boolean isSsw(Customer customer) {
		return customer.getAdvancedLicense();
	}

	/**
	 * Returns a matching SSP provisioning configuration for a set of group names, which can be used to decide how to
	 * provision and configure devices. the groups are matched by wildcard. if no match was found it returns the default
	 * config
	 *
	 * @param groups
	 *            the list of group Names
	 * @param customer
	 * @return the matching configuration or the default one if not matching was found
	 * @throws ParseException
	 */
	public static SSPProvisioningConfig getSSPProvisioningConfigForGroups(Collection<String> groups,
			Customer customer) throws ParseException {
		SSPProvisioningConfig resultConfig = null;
		SSPProvisioningConfig defaultConfig = null;

		if ((groups == null) || groups.isEmpty()) {
			logger.warn(
					"lookup of matching ssp provisioning config impossible because ldap user has no groups, default config will be used"); //$NON-NLS-1$
		}

		List<SSPProvisioningConfig> configs = getSSPProvisioningConfig(customer);
		// Reverses the order returned by getSSPProvisioningConfig, so the entry sorted last is
		// tried first and the first match below wins over every later one.
		Collections.reverse(configs);

		// Looks for the first match in group list
		for (SSPProvisioningConfig config : configs) {
			// Priority 0 is the catch-all profile. It is never matched against groups and is only
			// returned when no other profile matches. getSSPProvisioningConfig always yields a
			// priority 0 entry, so the fallback is always present.
			if (config.getPriority().intValue() == 0) {
				defaultConfig = config;
				continue;
			}
			// With null groups only the default can be chosen. An empty collection gives the same
			// result, because the inner loop does not run.
			if (groups == null) {
				continue;
			}

			for (String group : groups) {
				String configGroupName = config.getGroupName().toLowerCase();
				boolean wildcardFound = false;

				// Leading and trailing asterisks are stripped, and any asterisk turns the rule
				// into a case-insensitive substring test. For example "*sales*" and "sales*" both
				// match "EU-Sales-Team". Without an asterisk, "sales" matches only "Sales" or
				// "SALES". A pattern of only asterisks reduces to "", which every group contains.
				while (configGroupName.startsWith("*")) {
					configGroupName = configGroupName.substring(1);
					wildcardFound = true;
				}

				while (configGroupName.endsWith("*")) {
					configGroupName = configGroupName.substring(0, configGroupName.length() - 1);
					wildcardFound = true;
				}

				if (((wildcardFound) && group.toLowerCase().contains(configGroupName))
						|| ((!wildcardFound) && (group.equalsIgnoreCase(configGroupName)))) {
					resultConfig = config;
					break;
				}
			}
			if (resultConfig != null) {
				break;
			}
		}

		if (resultConfig == null) {
			resultConfig = defaultConfig;
		}
		return resultConfig;
	}

	/**
	 * Returns a list of all configured SSP Provisioning profiles for given customer.<br>
	 * If no profiles are set, it will return the default configuration with predefined values.
	 *
	 * @param customer
	 *            customer to get config for
	 * @return a sorted List of configs.
	 * @throws ParseException
	 *             if something went wrong while parsing integer property
	 */
	public static List<SSPProvisioningConfig> getSSPProvisioningConfig(Customer customer) throws ParseException {
		List<SSPProvisioningConfig> sspProvisioningConfigs = new ArrayList<>();
		String tmp;

		int priority = 0;
		String testPropertyValue = null;

		// Profiles are stored under "ssp." plus the priority as two digits plus a field suffix:
		// priority 3 gives "ssp.03.android.enabled", and priority 100 gives "ssp.100...". The
		// android enabled key is the presence marker. Reading stops at the first priority that
		// lacks it, so with 00, 01 and 03 stored, profile 03 is never read.
		do { // NOSONAR This loop can not run endless since the break condition is set in the while
				// The loop ends at the first priority without an android enabled property
			String keyPrefix = CustomerUtils.CUSTOMER_PROPERTY_SSP_PREFIX + String.format("%02d", priority);
			testPropertyValue = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_ANDROID_ENABLED,
					null);

			if (testPropertyValue != null) {
				SSPProvisioningConfig config = new SSPProvisioningConfig();

				config.setPriority(priority);
				// The stored group and display names of priority 0 are ignored. The default
				// profile always matches every group as "*" and is shown as "Default".
				if (priority == 0) {
					config.setGroupName("*");
					config.setDisplayName("Default");
				} else {
					config.setGroupName(
							getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_GROUPNAME, ""));
					config.setDisplayName(
							getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_DISPLAYNAME, ""));
				}

				// Any unparsable number in any field aborts the whole read with ParseException,
				// not just the affected profile. Absent ids become -1.
				try {
					/* ANDROID */
					String testValue = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_ANDROID_ENABLED,
							"");
					config.setAndroidEnabled(BooleanParser.isValueTrue(testValue));

					tmp = getPropertyValueOrDefault(customer,
							keyPrefix + CustomerUtils.SSP_ANDROID_TASKBUNDLEID_CORPORATE, null);
					if (tmp != null) {
						config.setAndroidTaskBundleIdCorporate(Long.parseLong(tmp));
					} else {
						config.setAndroidTaskBundleIdCorporate(-1L);
					}

					tmp = getPropertyValueOrDefault(customer,
							keyPrefix + CustomerUtils.SSP_ANDROID_TASKBUNDLEID_PERSONAL, null);
					if (tmp != null) {
						config.setAndroidTaskBundleIdPersonal(Long.parseLong(tmp));
					} else {
						config.setAndroidTaskBundleIdPersonal(-1L);
					}

					tmp = getPropertyValueOrDefault(customer,
							keyPrefix + CustomerUtils.SSP_ANDROID_DEVICEGROUPID, null);
					long androidDeviceGroupID = -1;
					if (tmp != null) {
						androidDeviceGroupID = Long.parseLong(tmp);
					}
					config.setAndroidDeviceGroupId(androidDeviceGroupID);

					/* IOS */
					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_IOS_ENABLED, "");
					config.setIosEnabled(BooleanParser.isValueTrue(tmp));

					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_IOS_TASKBUNDLEID_CORPORATE,
							null);
					if (tmp != null) {
						config.setIosTaskBundleIdCorporate(Long.parseLong(tmp));
					} else {
						config.setIosTaskBundleIdCorporate(-1L);
					}

					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_IOS_TASKBUNDLEID_PERSONAL,
							null);
					if (tmp != null) {
						config.setIosTaskBundleIdPersonal(Long.parseLong(tmp));
					} else {
						config.setIosTaskBundleIdPersonal(-1L);
					}

					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_IOS_DEVICEGROUPID, null);
					long iOSDeviceGroupID = -1;
					if (tmp != null) {
						iOSDeviceGroupID = Long.parseLong(tmp);
					}
					config.setIosDeviceGroupId(iOSDeviceGroupID);

					/* WINPHONE */
					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_WINPHONE_ENABLED, "");
					config.setWinPhoneEnabled(BooleanParser.isValueTrue(tmp));

					tmp = getPropertyValueOrDefault(customer,
							keyPrefix + CustomerUtils.SSP_WINPHONE_PROFILEID_CORPORATE, null);
					if (tmp != null) {
						config.setWinPhoneProfileIdCorporate(Long.parseLong(tmp));
					} else {
						config.setWinPhoneProfileIdCorporate(-1L);
					}

					tmp = getPropertyValueOrDefault(customer,
							keyPrefix + CustomerUtils.SSP_WINPHONE_PROFILEID_PERSONAL, null);
					if (tmp != null) {
						config.setWinPhoneProfileIdPersonal(Long.parseLong(tmp));
					} else {
						config.setWinPhoneProfileIdPersonal(-1L);
					}

					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_WINPHONE_DEVICEGROUPID,
							null);
					long winPhoneDeviceGroupID = -1;
					if (tmp != null) {
						winPhoneDeviceGroupID = Long.parseLong(tmp);
					}
					config.setWinPhoneDeviceGroupId(winPhoneDeviceGroupID);

					/* WINDOWSDESKTOP */
					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_ENABLED, "");
					config.setWinDesktopEnabled(BooleanParser.isValueTrue(tmp));

					tmp = getPropertyValueOrDefault(customer,
							keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_PROFILEID_CORPORATE, null);
					if (tmp != null) {
						config.setWinDesktopProfileIdCorporate(Long.parseLong(tmp));
					} else {
						config.setWinDesktopProfileIdCorporate(-1L);
					}

					tmp = getPropertyValueOrDefault(customer,
							keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_PROFILEID_PERSONAL, null);
					if (tmp != null) {
						config.setWinDesktopProfileIdPersonal(Long.parseLong(tmp));
					} else {
						config.setWinDesktopProfileIdPersonal(-1L);
					}

					tmp = getPropertyValueOrDefault(customer,
							keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_DEVICEGROUPID, null);
					long winDesktopDeviceGroupID = -1;
					if (tmp != null) {
						winDesktopDeviceGroupID = Long.parseLong(tmp);
					}
					config.setWinDesktopDeviceGroupId(winDesktopDeviceGroupID);

					/* GENERAL */
					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_CONFIG_ENABLE_AGREEMENT, "");
					config.setEnableAgreement(BooleanParser.isValueTrue(tmp));

					tmp = getPropertyValueOrDefault(customer, keyPrefix + CustomerUtils.SSP_CONFIG_ENABLE_POST_MESSAGE,
							"");
					config.setEnablePostInstallText(BooleanParser.isValueTrue(tmp));

					// Set the names of the device groups
					for (DeviceGroup group : customer.getDeviceGroups()) {
						if (group.getDeviceGroupId().longValue() == androidDeviceGroupID) {
							config.setAndroidDeviceGroupId(group.getDeviceGroupId());
							config.setAndroidDeviceGroupName(group.getName());
						}

						if (group.getDeviceGroupId().longValue() == iOSDeviceGroupID) {
							config.setIosDeviceGroupId(group.getDeviceGroupId());
							config.setIosDeviceGroupName(group.getName());
						}

						if (group.getDeviceGroupId().longValue() == winPhoneDeviceGroupID) {
							config.setWinPhoneDeviceGroupId(group.getDeviceGroupId());
							config.setWinPhoneDeviceGroupName(group.getName());
						}

						if (group.getDeviceGroupId().longValue() == winDesktopDeviceGroupID) {
							config.setWinDesktopDeviceGroupId(group.getDeviceGroupId());
							config.setWinDesktopDeviceGroupName(group.getName());
						}
					}

					sspProvisioningConfigs.add(config);

				} catch (NumberFormatException e) {
					throw new ParseException("could not parse customer properties:", e);
				}

			}
			priority++;
		} while (testPropertyValue != null);

		// If no profiles were found. A default config is created with some default values
		if (sspProvisioningConfigs.isEmpty()) {
			DeviceGroup defaultGroup = customer.getDeviceGroups().get(0);

			SSPProvisioningConfig config = new SSPProvisioningConfig();
			config.setGroupName("*");
			config.setDisplayName("Default");
			config.setPriority(0);

			config.setAndroidDeviceGroupId(defaultGroup.getDeviceGroupId());
			config.setAndroidDeviceGroupName(defaultGroup.getName());
			config.setAndroidEnabled(false);
			config.setAndroidTaskBundleIdCorporate(-1L);
			config.setAndroidTaskBundleIdPersonal(-1L);

			config.setIosDeviceGroupId(defaultGroup.getDeviceGroupId());
			config.setIosDeviceGroupName(defaultGroup.getName());
			config.setIosEnabled(false);
			config.setIosTaskBundleIdCorporate(-1L);
			config.setIosTaskBundleIdPersonal(-1L);

			config.setWinPhoneDeviceGroupId(defaultGroup.getDeviceGroupId());
			config.setWinPhoneDeviceGroupName(defaultGroup.getName());
			config.setWinPhoneEnabled(false);
			config.setWinPhoneProfileIdCorporate(-1L);
			config.setWinPhoneProfileIdPersonal(-1L);

			config.setWinDesktopDeviceGroupId(defaultGroup.getDeviceGroupId());
			config.setWinDesktopDeviceGroupName(defaultGroup.getName());
			config.setWinDesktopEnabled(false);
			config.setWinDesktopProfileIdCorporate(-1L);
			config.setWinDesktopProfileIdPersonal(-1L);

			config.setEnableAgreement(false);
			config.setEnablePostInstallText(false);

			sspProvisioningConfigs.add(config);
		}

		// Sorting uses the natural ordering of SSPProvisioningConfig;
		// getSSPProvisioningConfigForGroups relies on this order.
		Collections.sort(sspProvisioningConfigs);

		return sspProvisioningConfigs;
	}

	/**
	 * Stores the given SSP provisioning configs as customer properties and removes the properties of all profiles
	 * with a higher priority than the highest given one.
	 *
	 * @param customer
	 *            instance of current customer
	 * @param sspProvisioningConfigs
	 *            the configs to store
	 */
	public static void setSSPProvisioningConfig(Customer customer,
			List<SSPProvisioningConfig> sspProvisioningConfigs) {
		int highestPriority = 0;

		// Sorts the caller's list in place.
		Collections.sort(sspProvisioningConfigs);
		for (SSPProvisioningConfig config : sspProvisioningConfigs) {
			// Tracks the largest priority written. Every profile above it is then removed,
			// whatever order the list came in.
			if (highestPriority < config.getPriority()) {
				highestPriority = config.getPriority();
			}

			String keyPrefix = CustomerUtils.CUSTOMER_PROPERTY_SSP_PREFIX
					+ String.format("%02d", config.getPriority());

			customer.setProperty(keyPrefix + CustomerUtils.SSP_GROUPNAME, config.getGroupName());
			customer.setProperty(keyPrefix + CustomerUtils.SSP_DISPLAYNAME, config.getDisplayName());

			customer.setProperty(keyPrefix + CustomerUtils.SSP_ANDROID_ENABLED,
					BooleanParser.parseStringNumber(config.isAndroidEnabled()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_ANDROID_TASKBUNDLEID_CORPORATE,
					String.valueOf(config.getAndroidTaskBundleIdCorporate()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_ANDROID_TASKBUNDLEID_PERSONAL,
					String.valueOf(config.getAndroidTaskBundleIdPersonal()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_ANDROID_DEVICEGROUPID,
					String.valueOf(config.getAndroidDeviceGroupId()));

			customer.setProperty(keyPrefix + CustomerUtils.SSP_IOS_ENABLED,
					BooleanParser.parseStringNumber(config.isIosEnabled()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_IOS_TASKBUNDLEID_CORPORATE,
					String.valueOf(config.getIosTaskBundleIdCorporate()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_IOS_TASKBUNDLEID_PERSONAL,
					String.valueOf(config.getIosTaskBundleIdPersonal()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_IOS_DEVICEGROUPID,
					String.valueOf(config.getIosDeviceGroupId()));

			customer.setProperty(keyPrefix + CustomerUtils.SSP_WINPHONE_ENABLED,
					BooleanParser.parseStringNumber(config.isWinPhoneEnabled()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_WINPHONE_PROFILEID_CORPORATE,
					String.valueOf(config.getWinPhoneProfileIdCorporate()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_WINPHONE_PROFILEID_PERSONAL,
					String.valueOf(config.getWinPhoneProfileIdPersonal()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_WINPHONE_DEVICEGROUPID,
					String.valueOf(config.getWinPhoneDeviceGroupId()));

			customer.setProperty(keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_ENABLED,
					BooleanParser.parseStringNumber(config.isWinDesktopEnabled()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_PROFILEID_CORPORATE,
					String.valueOf(config.getWinDesktopProfileIdCorporate()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_PROFILEID_PERSONAL,
					String.valueOf(config.getWinDesktopProfileIdPersonal()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_DEVICEGROUPID,
					String.valueOf(config.getWinDesktopDeviceGroupId()));

			customer.setProperty(keyPrefix + CustomerUtils.SSP_CONFIG_ENABLE_AGREEMENT,
					BooleanParser.parseStringNumber(config.isEnableAgreement()));
			customer.setProperty(keyPrefix + CustomerUtils.SSP_CONFIG_ENABLE_POST_MESSAGE,
					BooleanParser.parseStringNumber(config.isEnablePostInstallText()));
		}

		highestPriority++;
		String testPropValue = null;

		// Deletion starts one above the highest written priority and stops at the first priority
		// without an android enabled marker, the same rule the reader uses. For example, with
		// stored 00 to 04 and given 00 to 02, it deletes 03 and 04 and stops at 05. With an empty
		// list it deletes from 01 upward and leaves 00 untouched.
		do { // NOSONAR This loop can not run endless since the break condition is set in the while
				// All properties after last config profile
			String keyPrefix = CustomerUtils.CUSTOMER_PROPERTY_SSP_PREFIX
					+ String.format("%02d", highestPriority);
			testPropValue = customer.getPropertyValue(keyPrefix + CustomerUtils.SSP_ANDROID_ENABLED);

			if (testPropValue != null) {
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_GROUPNAME);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_DISPLAYNAME);

				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_ANDROID_ENABLED);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_ANDROID_TASKBUNDLEID_CORPORATE);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_ANDROID_TASKBUNDLEID_PERSONAL);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_ANDROID_DEVICEGROUPID);

				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_IOS_ENABLED);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_IOS_TASKBUNDLEID_CORPORATE);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_IOS_TASKBUNDLEID_PERSONAL);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_IOS_DEVICEGROUPID);

				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_WINPHONE_ENABLED);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_WINPHONE_PROFILEID_CORPORATE);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_WINPHONE_PROFILEID_PERSONAL);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_WINPHONE_DEVICEGROUPID);

				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_ENABLED);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_PROFILEID_CORPORATE);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_PROFILEID_PERSONAL);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_WINDOWSDESKTOP_DEVICEGROUPID);

				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_CONFIG_ENABLE_AGREEMENT);
				customer.deleteProperty(keyPrefix + CustomerUtils.SSP_CONFIG_ENABLE_POST_MESSAGE);
			}

			highestPriority++;
		} while (testPropValue != null);
	}

	/**
	 * Returns if the android platform is enabled for the given customer.
	 *
	 * @param customer
	 *            instance of customer to check
	 * @return if android platform is enabled
	 */
	public static boolean isPlatformAndroidActive(Customer customer) {
		return BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_ANDROID_ENABLED"));
	}

	/**
	 * Returns if the ios platform is enabled for the given customer.
	 *
	 * @param customer
	 *            instance of customer to check
	 * @return if ios platform is enabled
	 */
	public static boolean isPlatformIosActive(Customer customer) {
		return BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_IOS_ENABLED"));
	}

	/**
	 * Returns if the windows phone platform is enabled for the given customer.
	 *
	 * @param customer
	 *            instance of customer to check
	 * @return if windows phone platform is enabled
	 */
	public static boolean isPlatformWindowsPhoneActive(Customer customer) {
		return BooleanParser
				.isValueTrue(customer.getPropertyValue("PLATFORM_WINDOWSPHONE_ENABLED"));
	}

	/**
	 * @param customer
	 *            instance of customer to check
	 * @return if the windows desktop platform is enabled for the given customer.
	 */
	public static boolean isPlatformWindowsDesktopActive(Customer customer) {
		return BooleanParser.isValueTrue(customer.getPropertyValue("PLATFORM_WINDOWSDESKTOP_ENABLED"));
	}

	/**
	 * @param customer
	 *            instance of customer to check
	 * @return the configured user management mode.
	 */
	public static String getUserManagementMode(Customer customer) {
		// A missing or empty mode is reported as "none".
		if ((customer.getPropertyValue("general.usermanagement.mode") != null)
				&& (!customer.getPropertyValue("general.usermanagement.mode").isEmpty())) {
			return customer.getPropertyValue("general.usermanagement.mode");
		}

		return "none";
	}

	/**
	 * Returns if an apns certificate is installed.
	 *
	 * @param customer
	 *            the customer to get apns config for
	 * @return true is an apns certificate is installed for the given customer
	 */
	public static boolean isApnsCertificateInstalled(Customer customer) {
		boolean installed = false;

		// Only the presence of a non-empty stored key store is checked, not whether it can be
		// loaded or is still valid.
		if ((customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE") != null)
				&& (!customer.getPropertyValue("APPLE_PUSHSERVER_PKCS12_KEYSTORE").isEmpty())) {
			installed = true;
		}

		return installed;
	}

	/**
	 * Loads the customer CA from internal persistence as PKCS12 key store.
	 *
	 * @param customer
	 *            customer to get CA for
	 * @param customerKey
	 *            the customer generated key used to derive the key store password.
	 * @return the loaded key store or null if no internal CA data could be found
	 * @throws GeneralSecurityException
	 *             if an error occurs
	 */
	public static KeyStore loadCustomerCAKeystore(Customer customer, byte[] customerKey)
			throws GeneralSecurityException {
		KeyStore caKeyStore = null;

		String customerCaKeyStoreB64 = customer.getPropertyValue("X509_CA_PKCS12");
		if ((customerCaKeyStoreB64 != null) && (!customerCaKeyStoreB64.isEmpty())) {
			// The key store password is the Base64 text of the customer key. It must match the
			// password used when "X509_CA_PKCS12" was written, or loading fails.
			char[] keyStorePwd = Base64.encodeBase64String(customerKey).toCharArray();

			try {
				caKeyStore = KeyStore.getInstance("PKCS12");
				caKeyStore.load(new ByteArrayInputStream(Base64.decodeBase64(customerCaKeyStoreB64)), keyStorePwd);
			} catch (IOException e) {
				throw new GeneralSecurityException(e);
			} finally {
				// The password characters are overwritten after loading, on success and on failure
				// alike.
				if (keyStorePwd != null) {
					Arrays.fill(keyStorePwd, 'x');
				}
			}
		}

		return caKeyStore;
	}

	/**
	 * Returns if a knox license key is configured.
	 *
	 * @param customer
	 *            customer to check if knox license is available
	 * @return true if an knox license is configured for the given customer.
	 */
	public static boolean isKnoxLicenseAvailable(Customer customer) {
		return (customer.getPropertyValue("samsung.knox.licenseKey") != null)
				&& (!customer.getPropertyValue("samsung.knox.licenseKey").isEmpty());
	}

	/**
	 * Returns if Activation lock bypass feature for iOS devices is activated or not
	 * 
	 * @param customer
	 *            customer to check if activation lock bypass is activated
	 * @return true if activated.
	 */
	public static boolean isActivationLockBypassActivated(Customer customer) {
		return BooleanParser.isValueTrue(customer.getPropertyValue("native.ios.activationLockBypassEnabled"));
	}

	/**
	 * Returns the selected ownership value for ldap based device provisioning
	 *
	 * @param customer
	 *            customer to get value for
	 * @return the selected ownership value
	 */
	public static SspPreselectedOwnership getSspDeviceOwnershipPreselect(Customer customer) {
		String tmpValue = customer.getPropertyValue("ssp.deviceOwnershipPreselect");

		// A stored value that is not the exact name of an SspPreselectedOwnership constant makes
		// valueOf throw IllegalArgumentException. Missing or empty means NO_PRESELECT.
		if ((tmpValue != null) && !tmpValue.isEmpty()) {
			return SspPreselectedOwnership.valueOf(customer.getPropertyValue("ssp.deviceOwnershipPreselect"));
		}

		return SspPreselectedOwnership.NO_PRESELECT;
	}

	/**
	 * Reads the SGN configuration for the specific customer or null if configuration missing.
	 *
	 * @param customer
	 *            the customer to read config from
	 * @return the config data or null in case of missing data
	 */
	public static SgnServerConfiguration readSgnServerConfiguration(Customer customer) {
		String url = customer.getPropertyValue("sgn.serverUrl");
		// The server URL is the only field read. Without it no configuration object is returned.
		if ((url != null) && (!url.isEmpty())) {
			SgnServerConfiguration config = new SgnServerConfiguration();
			config.setSgnServerUrl(url);
			return config;
		}

		return null;
	}

	/**
	 * Returns true if Apple device enrollment token is set for given customer.
	 * 
	 * @param customer
	 * @return true if token exists
	 */
	public static boolean isDEPtokenExists(Customer customer) {
		boolean exists = false;

		// This is a presence check only. Expiry is tested separately by isDEPtokenExpired.
		if ((customer.getPropertyValue("apple.dep.serverToken") != null)
				&& (!customer.getPropertyValue("apple.dep.serverToken").isEmpty())) {
			exists = true;
		}

		return exists;
	}

	/**
	 * Checks if the DEP server token of the given customer is expired
	 * 
	 * @param currentCustomer
	 * @param config
	 * @return true if DEP token exists and is expired, false otherwise
	 */
	public static boolean isDEPtokenExpired(Customer currentCustomer, MdmSystemConfiguration config) {
		String serverTokenString = "";
		ObjectMapper mapper = new ObjectMapper();
		byte[] decryptionKey = null;

		try {

			// The token is stored AES encrypted under a key derived from the customer id. A null
			// or empty value is treated as not expired.
			serverTokenString = currentCustomer.getPropertyValue("apple.dep.serverToken");

			if ((serverTokenString != null) && !serverTokenString.isEmpty()) {
				decryptionKey = config.generateCustomerSpecificKey(currentCustomer.getCustomerId());
				serverTokenString = new String(AES.decodeAndDecrypt(serverTokenString, decryptionKey, config.getAesInitVector()), "UTF-8");

				ServerToken serverToken = mapper.readValue(serverTokenString, ServerToken.class);

				Date appleDepServerExpiryDate = Date.from(ZonedDateTime.parse(serverToken.getAccessTokenExpiry()).toInstant());

				// Both times are cut back to midnight in the default time zone, so the comparison
				// is by calendar day. A token expiring later today, even an hour ago, counts as
				// not expired. One that expired on any earlier day counts as expired.
				Calendar systemOriginalTime = Calendar.getInstance();
				Calendar systemTime = Calendar.getInstance();
				Calendar depServerTokenTime = Calendar.getInstance();

				systemTime.setTimeInMillis(systemOriginalTime.getTimeInMillis());
				systemTime.set(Calendar.MILLISECOND, 0);
				systemTime.set(Calendar.SECOND, 0);
				systemTime.set(Calendar.MINUTE, 0);
				systemTime.set(Calendar.HOUR, 0);
				systemTime.set(Calendar.HOUR_OF_DAY, 0);

				depServerTokenTime.setTimeInMillis(appleDepServerExpiryDate.getTime());
				depServerTokenTime.set(Calendar.MILLISECOND, 0);
				depServerTokenTime.set(Calendar.SECOND, 0);
				depServerTokenTime.set(Calendar.MINUTE, 0);
				depServerTokenTime.set(Calendar.HOUR, 0);
				depServerTokenTime.set(Calendar.HOUR_OF_DAY, 0);

				return depServerTokenTime.before(systemTime);
			}
		} catch (Exception e) {
			// Any failure, such as decryption, JSON mapping or date parsing, is logged and
			// reported as not expired.
			logger.error(e);
		} finally {
			// The derived key is overwritten whether or not the check succeeded.
			if (decryptionKey != null) {
				Arrays.fill(decryptionKey, (byte) 0);
				decryptionKey = null;
			}
			serverTokenString = null;
		}
		return false;
	}

	/** ssp provisioning config profiles */
	private static final String CUSTOMER_PROPERTY_SSP_PREFIX = "ssp.";

	/**
	 * Suffixes follow "ssp." and the two-digit priority, for example "ssp.01.groupname". Renaming
	 * one leaves profiles already stored under the old key unread.
	 */
	private static final String SSP_DISPLAYNAME = ".displayname";
	private static final String SSP_GROUPNAME = ".groupname";

	private static final String SSP_ANDROID_TASKBUNDLEID_CORPORATE = ".android.taskbundleid.corporate";
	private static final String SSP_ANDROID_TASKBUNDLEID_PERSONAL = ".android.taskbundleid.personal";
	/**
	 * This key also marks a profile as present for both the read and the delete loops.
	 */
	private static final String SSP_ANDROID_ENABLED = ".android.enabled";
	private static final String SSP_ANDROID_DEVICEGROUPID = ".android.devicegroupid";

	private static final String SSP_IOS_TASKBUNDLEID_CORPORATE = ".ios.taskbundleid.corporate";
	private static final String SSP_IOS_TASKBUNDLEID_PERSONAL = ".ios.taskbundleid.personal";
	private static final String SSP_IOS_ENABLED = ".ios.enabled";
	private static final String SSP_IOS_DEVICEGROUPID = ".ios.devicegroupid";

	private static final String SSP_WINPHONE_PROFILEID_CORPORATE = ".winphone.profileid.corporate";
	private static final String SSP_WINPHONE_PROFILEID_PERSONAL = ".winphone.profileid.personal";
	private static final String SSP_WINPHONE_ENABLED = ".winphone.enabled";
	private static final String SSP_WINPHONE_DEVICEGROUPID = ".winphone.devicegroupid";

	private static final String SSP_WINDOWSDESKTOP_PROFILEID_CORPORATE = ".windesktop.profileid.corporate";
	private static final String SSP_WINDOWSDESKTOP_PROFILEID_PERSONAL = ".windesktop.profileid.personal";
	private static final String SSP_WINDOWSDESKTOP_ENABLED = ".windesktop.enabled";
	private static final String SSP_WINDOWSDESKTOP_DEVICEGROUPID = ".windesktop.devicegroupid";

	private static final String SSP_CONFIG_ENABLE_AGREEMENT = ".agreementtext.enabled";
	private static final String SSP_CONFIG_ENABLE_POST_MESSAGE = ".postinstallmessage.enabled";

}
