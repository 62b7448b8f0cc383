package com.jaltatia.acs.services.webdeployment.core;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * The web deployment Spring context (webdeployment-context.xml), loaded on first use.
 */
public final class WebdeploymentBootStrap {

	private static final Logger LOGGER = LoggerManager.getLogger(WebdeploymentBootStrap.class.getName());
	private static final String[] APP_CONTEXT = new String[] { "webdeployment-context.xml" };

	private static volatile ApplicationContext applicationContext = null;

	private WebdeploymentBootStrap() {
	}

	private static ApplicationContext getApplicationContext() {
		if (applicationContext == null) {
			synchronized (WebdeploymentBootStrap.class) {
				if (applicationContext == null) {
					applicationContext = new ClassPathXmlApplicationContext(APP_CONTEXT);
				}
			}
		}
		return applicationContext;
	}

	/** The bean, or null (logged) when it cannot be had. */
	public static Object getBean(String beanName) {
		try {
			return getApplicationContext().getBean(beanName);
		} catch (Exception e) {
			LOGGER.error("Error while getting bean " + beanName + " from the web deployment Spring context", e);
			return null;
		}
	}
}
