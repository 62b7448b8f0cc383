/*
 * Holds shared string constants for user sync, such as log messages.
 */
package com.jaltatia.cas.usersync.common;

public class UserSyncConstants {

    /*
    Log Strings
    */

    public static final String LDAP_SYNC_STOP_TRIGGERED = "LDAP sync stop is triggered";
}
