/*
 * Holds one ACSPerfPeg, created when this class initialises, which every caller of getACSPerfPeg
 * shares.
 */
package com.jaltatia.acs.audit.perf;

/**
 * The process-wide {@link ACSPerfPeg}.
 */
public final class ACSPerfPegSingleton {

	private static final ACSPerfPeg ACS_PERF_PEG = new ACSPerfPeg();

	private ACSPerfPegSingleton() {
	}

	public static ACSPerfPeg getACSPerfPeg() {
		return ACS_PERF_PEG;
	}
}
