package com.jaltatia.cas.oamp.client.requests;

import com.google.gwt.core.client.GWT;

/**
 * Central place for all GWT async services.
 * Defines access to all services available in a single session.
 */
public final class CasRequestFactoryImpl implements CasRequestFactory {
	
	private final CasServiceAsync casService;
	private final LdapServiceAsync ldapService;
	private final PerformanceServiceAsync performanceService;
	
	/**
	 * Private, so the holder's instance is the only one.
	 */
	private CasRequestFactoryImpl() {
		this.casService = GWT.create(CasService.class);
		this.ldapService = GWT.create(LdapService.class);
		this.performanceService = GWT.create(PerformanceService.class);
	}
	
	/**
	 * Holder idiom: the factory and its three GWT.create proxies are built on the first getFactory
	 * call, not when this class loads.
	 */
	private static final class DefaultServiceFactory {
		private static final CasRequestFactoryImpl DEFAULT_FACTORY = new CasRequestFactoryImpl();
	}
	
	/**
	 * Default factory implementation used for accessing services from everywhere
	 * on client side.
	 * 
	 * @return default factory.
	 */
	public static CasRequestFactoryImpl getFactory() {
		return DefaultServiceFactory.DEFAULT_FACTORY;
	}
	
	@Override
	public CasServiceAsync getCasService() {
		return casService;
	}



	@Override
	public LdapServiceAsync getLdapService() {
		return ldapService;
	}

	@Override
	public PerformanceServiceAsync getPerformanceService() {
		return performanceService;
	}
}
