/*
 * Outcome states of a generation run: unknown, in progress, failed, or successful.
 */
package com.jaltatia.cas.oamp.common;

public enum PerfGenerationStatusEnum {
	UNKNOWN,
	IN_PROGRESS,
	FAILED,
	SUCCESSFUL
}
