package com.jaltatia.acs.datalayer.helper;

public class AADSServiceStatusChecker {
}
