package com.jaltatia.acs.utils;

public class AADSUtils {
}
