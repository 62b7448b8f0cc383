/*
 * In-progress and completed phases for the directory, SMGR, local and iView sources.
 */
package com.jaltatia.acs.services.directory.mapper;

public enum PersonSearchStateEnum {
	DIRECTORY_IN_PROGRESS, DIRECTORY_COMPLETED, SMGR_IN_PROGRESS, SMGR_COMPLETED, LOCAL_SEARCH_IN_PROGRESS, LOCAL_SEARCH_COMPLETED, IVIEW_IN_PROGRESS, IVIEW_SEARCH_COMPLETED
}
