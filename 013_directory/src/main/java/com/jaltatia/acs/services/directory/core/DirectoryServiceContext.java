package com.jaltatia.acs.services.directory.core;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This class can be used to retrieve Spring context providing a service for specified spring beans.
 * 
 */
public final class DirectoryServiceContext {
	
	private static final Logger LOGGER = LoggerManager.getLogger(DirectoryServiceContext.class.getName());
	private static final String[] APP_CONTEXT = new String[] { "directory-webservice-context.xml" };

	/**
	 * Volatile is needed for the double-checked locking in getBean, so other threads see a fully
	 * built context rather than a partly constructed one.
	 */
	private static volatile BeanFactory applicationContext = null;
	
	/**
	 * Static access only; no instances.
	 */
	private DirectoryServiceContext() {
		
	}

	/**
	 * This method returns a required Spring loaded configured bean from the singleton application context representing
	 * this context. If the bean cannot be retrieved an error is logged and null is returned. It is responsibility of
	 * the client to validate returned bean for null value. Spring application context loading is synchronized in
	 * this method.
	 * 
	 * @param beanName Name of the bean which should be retrieved from given ApplicationContext.
	 * @return Spring loaded configured bean provided by the singleton application context representing this context or
	 *         null in case if specified bean is not found.
	 */
	public static Object getBean(String beanName) {
		Object bean = null;
		try {
			if (applicationContext == null) {
				// The second null check inside the lock stops two racing threads from each
				// building a context.
				synchronized (DirectoryServiceContext.class) {
					if (null == applicationContext) {
						// If this constructor throws, the field stays null and the next call tries
						// loading again.
						applicationContext = new ClassPathXmlApplicationContext(APP_CONTEXT);
					}
				}
			}
			
			// An unknown bean name throws here; the catch below turns that into a null return.
			bean = applicationContext.getBean(beanName);
		}
		catch (Exception e) {

			LOGGER.error("Error while getting bean from SpringContext",e);
		}
		return bean;
	}
}
