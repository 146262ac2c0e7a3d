/*
 * Enumerates the kinds of transition, each constant holding a message key that is fixed at
 * construction and returned by getMessage. The keys do not share a single prefix (some begin with
 * inv_devices_ and others with transition_types_), so code must take the key from getMessage
 * rather than build it from the constant's name. Constants are compared by identity elsewhere, for
 * example enroll in the state handler.
 */
package com.dalvavio.mobilecontrol.server.transition;

public enum TransitionType{
    decommission("inv_devices_decommissionDevice"),
    enroll("transition_types_enroll"),
    install_app("transition_types_install_app"),
    install_profile("transition_types_install_profile"),
    legacy("transition_types_legacy"),
    lock("inv_devices_lock"),
    send_msg("transition_types_send_msg"),
    sync("transition_types_send_sync"),
    taskbundle("transition_types_send_taskbundle"),
    uninstall_app("transition_types_uninstall_app"),
    uninstall_profile("transition_types_uninstall_profile"),
    unlock("transition_types_send_unlock"),
    wipe("inv_devices_wipe"),
    locate("transition_types_locate"),
    reset_app_protection_password("transition_types_reset_app_protection_password"),
    airplay("transition_types_airplay"),
    container_lock("transition_types_container_lock"),
    container_unlock("transition_types_container_unlock"),
    container_reset_password("transition_types_container_reset_password"),
    container_remove_all_settings("transition_types_container_remove_all_settings"),
    reconfigure_smc_app("transition_types_reconfigure_smc_app"),
    activation_lock_bypass("transition_types_activation_lock_bypass"),
    trigger_smsec_scan_now("transition_types_trigger_smsec_scan_now"),
    decommission_smsec("transition_types_decommission_smsec"),
    ;

    private String msgString;
    private TransitionType(String msgString) {
        this.msgString = msgString;
    }

    public String getMessage() {
        return msgString;
    }
}
