package com.jaltatia.acs.services.autocfg.core;

public class AutoCfgServiceContext {
}
