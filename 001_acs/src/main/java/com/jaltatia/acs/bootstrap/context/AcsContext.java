/*
 * Builds the ACS Spring context lazily on the first call and hands out beans from it.
 */
package com.jaltatia.acs.bootstrap.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * The ACS Spring context (acs-context.xml, which imports dao-context.xml and
 * directoryservice-context.xml), loaded on first use.
 */
public final class AcsContext {

	private static final Logger LOGGER = LoggerManager.getLogger(AcsContext.class.getName());
	private static final String[] APP_CONTEXT = new String[] { "acs-context.xml" };

	/**
	 * volatile, together with the second null check under the class lock, makes concurrent first
	 * callers build the context only once.
	 */
	private static volatile ApplicationContext applicationContext = null;

	private AcsContext() {
	}

	public static ApplicationContext getApplicationContext() {
		if (applicationContext == null) {
			synchronized (AcsContext.class) {
				if (applicationContext == null) {
					// If construction throws, the field stays null and the next call tries again.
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
			LOGGER.error("Error while getting bean " + beanName + " from the ACS Spring context", e);
			return null;
		}
	}
}
