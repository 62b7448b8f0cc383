package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

public final class AcsDRSContext {
  
  private static final Logger LOGGER = LoggerManager.getLogger(AcsDRSContext.class
      .getName());
  
  private AcsDRSContext() {
    
  }
  
  /**
   * Return a Spring bean based on the provided bean name.
   * 
   * @param beanName the name of the Spring bean to be found.
   * @return the Spring bean with the provided name.
   */
  public static synchronized Object getBean(String beanName) {
    // Synchronized on the class, so concurrent lookups run one at a time. The bean comes straight
    // from AcsContext.
    LOGGER.fine("applicationContext   getBean  .Creating.." + beanName);
    return AcsContext.getBean(beanName);
  }
    
}
