package com.jaltatia.acs.services.autocfg.core;

import com.jaltatia.cas.datastore.IViewDataStore;

/**
 * Stores shared by the auto-configuration (client settings) service.
 */
public final class AutoCfgServiceContext {

	private AutoCfgServiceContext() {
	}

	private static final class IViewCfgInit {
		private static final IViewDataStore INSTANCE = new IViewDataStore();
	}

	/** The iView (conferencing) configuration store. */
	public static IViewDataStore getIViewCfg() {
		return IViewCfgInit.INSTANCE;
	}
}
