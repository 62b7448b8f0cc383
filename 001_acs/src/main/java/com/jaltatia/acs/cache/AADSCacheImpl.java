package com.jaltatia.acs.cache;

public class AADSCacheImpl {
}
