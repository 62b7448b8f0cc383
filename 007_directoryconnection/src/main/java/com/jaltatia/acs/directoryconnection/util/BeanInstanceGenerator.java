/*
 * Looks up beans by name in one Spring context, which is loaded from directoryservice-context.xml
 * on the classpath when the class is initialized and is then shared by every caller.
 */
package com.jaltatia.acs.directoryconnection.util;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BeanInstanceGenerator {

    private static final Logger LOGGER = LoggerManager.getLogger(BeanInstanceGenerator.class.getName());
    private static final String[] APPSCONTEXT = { "directoryservice-context.xml" };
    private static final BeanFactory APPLICATION_CONTEXT = new ClassPathXmlApplicationContext(APPSCONTEXT);

    protected BeanInstanceGenerator() {
    }

    public static Object getBean(String beanName) {
        try {
            return APPLICATION_CONTEXT.getBean(beanName);
        } catch (BeansException e) {
            LOGGER.error("Error while getting bean from SpringContext", e);
            // Logs the lookup failure and rethrows the same exception, so callers still get the
            // Spring error.
            throw e;
        }
    }
}
