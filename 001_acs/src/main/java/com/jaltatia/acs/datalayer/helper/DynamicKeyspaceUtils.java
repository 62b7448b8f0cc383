/*
 * Static helpers for Session Manager instance data; the only method maps replicated AsmInstance
 * objects to the user-store AsmInstance type. The class cannot be instantiated.
 */
package com.jaltatia.acs.datalayer.helper;

import java.util.ArrayList;
import java.util.List;

import com.jaltatia.cas.drs.common.AsmInstance;

/**
 * Helpers for the per-community (Session Manager instance) user keyspaces.
 */
public final class DynamicKeyspaceUtils {

	private DynamicKeyspaceUtils() {
	}

	/**
	 * The Session Manager instances read from the replicated System Manager data, as the user
	 * store's own instance type, in the same order; null gives an empty list.
	 */
	public static List<com.jaltatia.asm.datamgr.objectapi.AsmInstance> convertAADSToSMAsmInstanceList(
			List<AsmInstance> asmInstances) {
		List<com.jaltatia.asm.datamgr.objectapi.AsmInstance> smAsmInstances = new ArrayList<>();
		if (asmInstances != null) {
			for (AsmInstance asmInstance : asmInstances) {
				// Only id, asset IP and management access point host name are carried over; the
				// list is new, so changes to it never reach the input.
				smAsmInstances.add(new com.jaltatia.asm.datamgr.objectapi.AsmInstance(asmInstance.getId(),
						asmInstance.getAssetIp(), asmInstance.getMgmtAccessPointHostName()));
			}
		}
		return smAsmInstances;
	}
}
