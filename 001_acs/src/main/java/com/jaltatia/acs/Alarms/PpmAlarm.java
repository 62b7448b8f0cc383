package com.jaltatia.acs.Alarms;

public class PpmAlarm {
}
