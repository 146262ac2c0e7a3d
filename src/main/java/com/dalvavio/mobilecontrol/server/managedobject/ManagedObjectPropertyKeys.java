/*
 * Collects the string keys under which special properties of managed objects are stored, plus a
 * fixed list of the app reputation keys so callers can handle them as a group. The class is
 * abstract and holds only static constants.
 */
package com.dalvavio.mobilecontrol.server.managedobject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds constants for keys of special properties
 */
public abstract class ManagedObjectPropertyKeys {
    public static final String APP_RECOMMENDEDSTATUS = "AppRecommendedStatus";
    public static final String SYSTEMID_REF = "SystemId";

    public static final String IOSMANAGEDAPP_CONFIGURATION = "iOSManagedAppConfiguration";
    public static final String IOSMANAGEDAPP_VPNUUID = "iOSManagedAppVpnUUID";

    public static final String ANDROIDAPP_CONTAINERONLYINSTALL = "AndroidAppContainerOnlyInstall";


    public static final String APP_REPUTATION_FOR_APP_CONTROL = "AppReputationIdForAppControl";
    public static final String APP_REPUTATION_FOR_APP_PROTECTION = "AppReputationIdForAppProtection";
    public static final String APP_REPUTATION_FOR_SMSEC = "AppReputationIdForSmSec";
    public static final String APP_REPUTATION_FOR_CONTAINER_BLACK_WHITE_LIST = "AppReputationIdContainerBlackWhiteList";

    public static final String APP_REPUTATION_FOR_APP_RESTRICTIONS = "AppReputationIdForAppRestrictions";
    public static final String APP_REPUTATION_FOR_RESTRICTIONS_BLACK_WHITE_LIST = "AppReputationIdRestrictionsBlackWhiteList";

    public static final String APP_REPUTATION_FOR_IOS_NETWORK_USAGE_RULES = "AppReputationIdIosNetworkUsageRules";
    public static final String APP_REPUTATION_FOR_IOS_RESTRICTIONS_BLACK_WHITE_LIST = "AppReputationIdIosRestrictionsBlackWhiteList";

    /**
     * Read-only list of the eight reputation keys in declaration order; add, remove or set throws
     * UnsupportedOperationException. A new reputation key is only included if it is added here as
     * well as declared above.
     */
    public static final List<String> APP_REPUTATION_ID_PROPERTIES = Collections.unmodifiableList(
            Arrays.asList(APP_REPUTATION_FOR_APP_CONTROL,
                    APP_REPUTATION_FOR_APP_PROTECTION,
                    APP_REPUTATION_FOR_SMSEC,
                    APP_REPUTATION_FOR_CONTAINER_BLACK_WHITE_LIST,
                    APP_REPUTATION_FOR_APP_RESTRICTIONS,
                    APP_REPUTATION_FOR_RESTRICTIONS_BLACK_WHITE_LIST,
                    APP_REPUTATION_FOR_IOS_NETWORK_USAGE_RULES,
                    APP_REPUTATION_FOR_IOS_RESTRICTIONS_BLACK_WHITE_LIST));

    /**
     * Five container configuration flags. The string value, not the constant name, is the property
     * key, so renaming a constant changes nothing stored, but changing a value changes the key
     * that every user of the constant reads and writes.
     */
    public static final String SOPHOSCONTAINER_SMSEC_CONFIGURED = "DalvavioContainerSmsecConfigured";
    public static final String SOPHOSCONTAINER_SSE_CONFIGURED = "DalvavioContainerSseConfigured";
    public static final String SOPHOSCONTAINER_SSW_CONFIGURED = "DalvavioContainerSswConfigured";
    public static final String SOPHOSCONTAINER_SSB_CONFIGURED = "DalvavioContainerSsbConfigured";
    public static final String SOPHOSCONTAINER_GENERAL_CONFIGURED = "DalvavioContainerGeneralConfigured";

}
