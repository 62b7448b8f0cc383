package com.jaltatia.acs.flags;

public class AADSServiceFlags {
}
