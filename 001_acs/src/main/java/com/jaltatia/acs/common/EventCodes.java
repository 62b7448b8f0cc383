package com.jaltatia.acs.common;

public class EventCodes {
}
