/*
 * Lists the four outcomes a sync response can report.
 */
package com.jaltatia.acs.services.zangcfg.common;

public enum SpacesAuraSettingsSyncResponseStatus {

	ALREADY_RUNNING,COMPLETED,FAILED,STARTED
	
}
