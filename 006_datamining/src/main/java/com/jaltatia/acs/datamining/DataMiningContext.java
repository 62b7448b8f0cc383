/*
 * Looks up a bean by name in the shared application context and logs each lookup at finest level.
 * The private constructor leaves only the static lookup method.
 */
package com.jaltatia.acs.datamining;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * DataMiningContext class to get the location of DataMining beans
 * 
 */
public final class DataMiningContext {
    private static final Logger LOGGER = LoggerManager.getLogger(DataMiningContext.class.getName());

    private DataMiningContext() {
    }

    public static Object getBean(String beanName) {
        LOGGER.logBuilderFinest("Getting DataMining bean:- ", beanName);
        return AcsContext.getBean(beanName);
    }

}
