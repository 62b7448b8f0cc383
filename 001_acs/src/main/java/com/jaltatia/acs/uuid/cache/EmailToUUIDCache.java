package com.jaltatia.acs.uuid.cache;

public class EmailToUUIDCache {
}
