package com.jaltatia.acs.notifications;

public class NotificationEvent<T> {
}
