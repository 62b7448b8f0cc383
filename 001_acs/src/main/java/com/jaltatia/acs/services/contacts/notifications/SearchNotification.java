package com.jaltatia.acs.services.contacts.notifications;

public class SearchNotification {
}
