/*
 * Static access by name to beans of the ACS Spring context, delegating to AcsContext; the class
 * cannot be instantiated.
 */
package com.jaltatia.acs.services.webdeployment.core;

import com.jaltatia.acs.bootstrap.context.AcsContext;

/**
 * The web deployment beans (its stores in the acs keyspace), defined in the ACS Spring context.
 */
public final class WebdeploymentBootStrap {

	private WebdeploymentBootStrap() {
	}

	/** The bean, or null (logged) when it cannot be had. */
	public static Object getBean(String beanName) {
		return AcsContext.getBean(beanName);
	}
}
