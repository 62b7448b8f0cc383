package com.jaltatia.acs.datalayer.common;

public class AuditPreemptionWindow {
}
