/*
 * Defines how the controller beans are registered under fixed JMX object names and how the
 * application interface is queried, started and stopped through them. RemoteMbeanServiceHandler
 * looks up the file transfer bean by the same constant from another JVM, so changing a name breaks
 * that lookup.
 */
package com.jaltatia.cas.server.services;

/**
 * Access to the management beans through which the application's interface is started and
 * stopped and files are pushed to the cluster.
 */
public interface MBeanServiceHandler {

    /** Object name of the application controller bean. */
    String APPLICATION_CONTROLLER = "com.jaltatia.cas:type=ApplicationController";
    /** Object name of the file transfer controller bean. */
    String FILE_TRANSFER_CONTROLLER = "com.jaltatia.cas:type=FileTransferController";
    /** Object name of the token manager bean that decodes authentication tokens. */
    String TOKEN_MANAGER = "com.jaltatia.cas:type=TokenManager";

    /** Registers the bean (a standard MBean) that starts and stops the application interface. */
    void registerApplicationController(Object applicationController);

    /** Registers the bean (a standard MBean) that pushes files such as the keytab to the cluster. */
    void registerFileTransferController(Object fileTransferController);

    /**
     * True only while a bean is registered under APPLICATION_CONTROLLER; lets callers tell whether
     * the start, stop and state calls have a bean to act on.
     */
    boolean isApplicationControllerRegistered();

    /**
     * Whether the application interface serves requests; true while no application controller
     * is registered, since nothing can have stopped it then.
     */
    boolean isApplicationInterfaceActive();

    /** Starts the application interface; returns whether the controller did so. */
    boolean startApplicationInterface();

    /** Stops the application interface; returns whether the controller did so. */
    boolean stopApplicationInterface();
}
