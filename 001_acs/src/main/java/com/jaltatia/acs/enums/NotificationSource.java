/*
 * Two data-free constants telling client-caused from system-caused notifications.
 */
package com.jaltatia.acs.enums;

/**
 * Who caused a notification to the client: the client itself or the system.
 */
public enum NotificationSource {
	CLIENT, SYSTEM
}
