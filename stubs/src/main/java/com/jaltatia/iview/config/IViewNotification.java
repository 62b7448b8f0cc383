/*
 * STAND-IN for the notification kinds of the iView XML API client library (outside code no registry
 * serves). Written from its callers; only the constants they name.
 */
package com.jaltatia.iview.config;

public enum IViewNotification {
    USER_UPDATED_NOTIFICATION, GLOBAL_SETTINGS_UPDATED_NOTIFICATION, ORGANIZATION_UPDATED_NOTIFICATION, SYSTEM_RESTORED_NOTIFICATION, CSGPORTAL_SETTING_NOTIFICATION;
}
