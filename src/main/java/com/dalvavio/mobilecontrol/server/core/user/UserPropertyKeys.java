package com.dalvavio.mobilecontrol.server.core.user;

/**
 * Property key strings; changing a value changes which stored properties lookups match.
 */
public class UserPropertyKeys {
    public static final String PWD_FAILED_LOGIN_COUNT = "pwd_failed_login_count";

    //used for SGN keyring sync
    public static final String SGN_KEYRING_SYNC = "sgn_keyring_sync";
}
