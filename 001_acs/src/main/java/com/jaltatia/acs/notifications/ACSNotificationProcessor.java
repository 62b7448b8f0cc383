package com.jaltatia.acs.notifications;

public class ACSNotificationProcessor<T> {
}
