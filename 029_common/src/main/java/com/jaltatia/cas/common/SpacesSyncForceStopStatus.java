/*
 * Keeps one process-wide flag, readable and writable from any thread, telling whether a force stop
 * of Spaces sync was requested.
 */
package com.jaltatia.cas.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Spaces Sync Force Stop Status Information
 */
public class SpacesSyncForceStopStatus {
	
	private static AtomicBoolean forceStopSpacesSync = new AtomicBoolean(false);
	
	
	public static boolean isSpacesSyncForceStopTriggered() {
		return forceStopSpacesSync.get();
	}

	/**
	 * The flag stays as set until a caller passes false.
	 */
	public static void setSpacesSyncForceStopTriggered(boolean isForceStopTriggered) {
		SpacesSyncForceStopStatus.forceStopSpacesSync.set(isForceStopTriggered);
	}
}
