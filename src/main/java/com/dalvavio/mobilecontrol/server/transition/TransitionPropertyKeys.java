/*
 * String keys for transition properties, matching the String key type of the transitionProperties
 * map in the Transition metamodel. The class is final and has a private constructor, so it exists
 * only to hold these constants.
 */
package com.dalvavio.mobilecontrol.server.transition;

public final class TransitionPropertyKeys {
    /**
     * Lookups depend on the string value, not the constant name, and the two can differ in case or
     * wording. For example, APP_INSTALL_MANAGED_STATE is "managedState" and
     * PROFILE_CONTAINS_PLAIN_IOS_SETTINGS is "profileContainsPlainSettings", so any key written
     * out by hand must use the exact value.
     */
    public static final String ENROLLMENT_TOKEN="enrollmentToken";
    public static final String ENROLLMENT_EMAIL="enrollmentEmail";
    public static final String ENROLLMENT_PASSWORD="enrollmentPassword";
    public static final String ENROLLMENT_USER="enrollmentUser";
    public static final String SEND_MESSAGE_CONTENT="sendMessageContent";
    public static final String IOS_MDM_COMMAND_RESULTS="iosMDMCommandResults";
    public static final String LOCK_SCREEN_MESSAGE="lockScreenMessage";
    public static final String LOCK_SCREEN_PHONENUMBER="lockScreenPhonenumber";
    public static final String UNLOCK_PASSCODE="unlockPasscode";
    public static final String APP_IDENTIFIER="appIdentifier";
    public static final String APP_INSTALL_SEND_MANAGED_SETTINGS_ONLY="appInstallSendManagedSettingsOnly";
    public static final String APP_INSTALL_SEND_MANAGED_SETTINGS_AND_APP="appInstallSendManagedSettingsAndApp";
    public static final String APP_INSTALL_MANAGED_STATE="managedState";
    public static final String APP_IS_CONTAINER_APP="isContainerApp";
    public static final String APP_INSTALL_MANAGED_BUT_INSTALL_STATE="ManagedButUninstalledState";
    public static final String PROFILE_IDENTIFIER="profileIdentifier";
    public static final String UNINSTALL_PROVISIONG_PROFILE="uninstallProvisioningProfile";
    public static final String PROFILE_CONTAINS_PLAIN_IOS_SETTINGS="profileContainsPlainSettings";
    public static final String PROFILE_CONTAINS_SME_SETTINGS="profileContainsSMESettings";
    public static final String PROFILE_CONTAINS_EXTENDED_SETTINGS="profileContainsExtendedSettings";
    public static final String APP_INSTALL_LAST_POLL_ATTEMPT_TIMESTAMP="appInstallLastPollAttemptTimestamp";
    public static final String APP_INSTALL_POLL_COUNT="appInstallPollCount";
    public static final String PROFILE_UUID="profileUuid";
    public static final String AIRPLAY_DESTINATION="airPlayDestination";
    public static final String AIRPLAY_DESTINATION_RESULT="airPlayDestinationResult";
    public static final String APP_INSTALL_ITUNES_FAILED_AUTH_COUNT="appInstallItunesFailedAuthCount";

    
    private TransitionPropertyKeys(){
        //preventing class instantiation
    }
}
