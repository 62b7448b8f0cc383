package com.jaltatia.cas.server.mbean;

/**
 * JMX management interface of an application's controller (registered as
 * com.jaltatia.cas:type=ApplicationController): whether the application interface serves
 * requests, and the operations that start and stop it.
 */
public interface ApplicationControllerMBean {

    /** Read as the JMX attribute ApplicationInterfaceActive. */
    boolean isApplicationInterfaceActive();

    /** @return true when the interface is started */
    boolean startApplicationInterface();

    /** @return true when the interface is stopped */
    boolean stopApplicationInterface();
}
