package com.jaltatia.acs.datalayer.common;

public class ZangConfiguration {
}
