/*
 * Plain constants with no data, naming the change a contact notification reports.
 */
package com.jaltatia.acs.enums;

/**
 * What happened to a contact, as told to the clients.
 */
public enum ContactNotificationAction {
	ADD, UPDATE, DELETE, REFRESH
}
