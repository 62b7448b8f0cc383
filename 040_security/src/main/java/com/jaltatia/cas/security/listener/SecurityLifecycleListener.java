/*
 * Sets the security system properties once the server has finished initialising, by reacting to
 * the after-init lifecycle event.
 */
package com.jaltatia.cas.security.listener;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.util.SecurityServiceUtil;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

/*This event listener sets the security system properties after the server is initialized.
 *
 */
public class SecurityLifecycleListener implements LifecycleListener {


private static final Logger LOGGER = LoggerManager.getLogger(SecurityLifecycleListener.class.getName());
public void lifecycleEvent(LifecycleEvent lifecycleEvent) {
       // Called for every lifecycle event. All other events are ignored, so the properties are set
       // only at this point.
       if (Lifecycle.AFTER_INIT_EVENT.equals(lifecycleEvent.getType())) {
         LOGGER.logBuilderInfo("Setting security system properties...");
         SecurityServiceUtil.setSecuritySystemProperties();
         LOGGER.logBuilderInfo("Setting security system properties operation is completed");
       }  
  }
}
