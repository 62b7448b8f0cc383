package com.jaltatia.acs.mbean;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.server.mbean.ApplicationControllerMBean;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Class ApplicationController, used to stop/start ACS application.
 */
public class ApplicationController implements ApplicationControllerMBean {

    private static final Logger LOGGER = LoggerManager.getLogger(ApplicationController.class.getName());

    /**
     * Flag which defines if application interface is running. If false it means application is stopped.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);

    /** Marks the application interface as running. */
    public boolean startApplicationInterface() {
        LOGGER.logBuilderWarn("Starting application interface.");
        // AtomicBoolean makes a change from the management side visible at once to request threads
        // that read it.
        running.set(true);
        return true;
    }

    /** Marks the application interface as stopped. */
    public boolean stopApplicationInterface() {
        LOGGER.logBuilderWarn("Stopping application interface.");
        running.set(false);
        return true;
    }

    @Override
    public boolean isApplicationInterfaceActive() {
        // Starts true, so the interface counts as active until stopApplicationInterface is called.
        return running.get();
    }
}
