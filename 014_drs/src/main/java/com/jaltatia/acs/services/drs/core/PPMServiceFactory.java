/*
 * Picks one PPMService implementation from the application context once, during class
 * initialization, and hands that same instance to every caller of getPPMService. The choice
 * depends on whether this is an AADS install and on a system property read at class load, so
 * changing the property later does not change the held instance.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.services.drs.core.impl.PPMCoresidentServiceImpl;
import com.jaltatia.acs.services.drs.core.impl.PPMNonCoresidentServiceImpl;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

public class PPMServiceFactory {
	
	private static final Logger LOGGER = LoggerManager.getLogger(PPMServiceFactory.class.getName());
	
	private static final String BEAN_PPM_NON_CORESIDENT_SERVICE_IMPL = "ppmNonCoresidentServiceImpl";
	private static final String BEAN_PPM_CORESIDENT_SERVICE_IMPL = "ppmCoresidentServiceImpl";
	private static final String ENABLE_SOAP_ON_GET_CONTACTS = System.getProperty("com.jaltatia.aads.enablesoapforgetcontacts");
	private static final String YES = "YES";
	/**
	 * Must stay below LOGGER and ENABLE_SOAP_ON_GET_CONTACTS: static initializers run in textual
	 * order, and instantiatePPMService reads both, so moving this line up would leave them null
	 * when it runs.
	 */
	private static final PPMService PPM_SERVICE = instantiatePPMService();
	
	public static PPMService getPPMService(){
		return PPM_SERVICE;
	}
	
	private static PPMService instantiatePPMService(){
		LOGGER.logBuilderFine("PPMServiceFactory : getPPMService entered....");
		PPMService ppmService = null;
		// Three outcomes. A non-AADS install gets the non-coresident bean. An AADS install with
		// the property set to yes in any case, e.g. "Yes", also gets non-coresident. An AADS
		// install with the property unset or set to anything else gets coresident.
		if(AADSUtils.isAADSInstall()) {
			LOGGER.logBuilderFine("ENABLE_SOAP_ON_GET_CONTACTS : ", ENABLE_SOAP_ON_GET_CONTACTS);
			if (YES.equalsIgnoreCase(ENABLE_SOAP_ON_GET_CONTACTS)) {
				ppmService = (PPMNonCoresidentServiceImpl) AcsContext.getBean(BEAN_PPM_NON_CORESIDENT_SERVICE_IMPL);
			} else {
				ppmService = (PPMCoresidentServiceImpl) AcsContext.getBean(BEAN_PPM_CORESIDENT_SERVICE_IMPL);
			}
		}else{
			ppmService = (PPMNonCoresidentServiceImpl) AcsContext.getBean(BEAN_PPM_NON_CORESIDENT_SERVICE_IMPL);
		}
        LOGGER.logBuilderFine("PPMServiceFactory returning ppmService instance : ", ppmService);
        return ppmService;
	}
}
