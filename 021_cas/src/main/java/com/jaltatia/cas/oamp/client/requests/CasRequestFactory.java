package com.jaltatia.cas.oamp.client.requests;

/**
 * Central place for all GWT async services.
 * Defines access to all services available in a single session.
 */
public interface CasRequestFactory {
		
	/**
	 * Each getter returns the async proxy for the matching RPC service.
	 */
	CasServiceAsync getCasService();
	
	LdapServiceAsync getLdapService();
	
	PerformanceServiceAsync getPerformanceService();
	
}
