/*
 * Drives one in-memory Jersey request through an ApplicationFilter that holds the same
 * ApplicationController instance TomcatMBeanServiceHandler registers. It expects status 200, then
 * 503 with ERROR_CE_4007 after stopApplicationInterface, then 200 again after
 * startApplicationInterface. Because the controller object is shared, the handler's stop and start
 * calls are what the filter sees. The registration goes into the JVM-wide platform MBean server,
 * so the finally block unregisters it under MBeanServiceHandler.APPLICATION_CONTROLLER; otherwise
 * the name would stay taken for later tests in the same JVM.
 */
package com.jaltatia.acs.filter;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.net.URI;

import javax.management.ObjectName;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.ServiceExceptionMapper;
import com.jaltatia.acs.mbean.ApplicationController;
import com.jaltatia.cas.performancemetrics.service.resources.PerformanceMetricsResource;
import com.jaltatia.cas.server.services.MBeanServiceHandler;
import com.jaltatia.cas.server.services.TomcatMBeanServiceHandler;

/**
 * Once the application interface is stopped through the ApplicationController management bean,
 * the application filter answers every request with 503; started again, requests pass.
 */
public class ApplicationFilterTest {

    /**
     * Builds a GET for /acs/performancemetrics against base URI /acs/, with no security context,
     * and applies it. apply returns a Future, and get() blocks until the response exists, so the
     * caller can read its status at once.
     */
    private static ContainerResponse get(ApplicationHandler app) throws Exception {
        return app.apply(new ContainerRequest(URI.create("http://127.0.0.1/acs/"),
                URI.create("http://127.0.0.1/acs/performancemetrics"), "GET", null, new MapPropertiesDelegate(),
                app.getConfiguration())).get();
    }

    @Test
    public void stoppedInterfaceAnswers503() throws Exception {
        ApplicationController controller = new ApplicationController();
        TomcatMBeanServiceHandler mbeans = new TomcatMBeanServiceHandler();
        mbeans.registerApplicationController(controller);
        ResourceConfig config = new ResourceConfig();
        config.register(new ApplicationFilter(controller));
        PerformanceMetricsResource.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);
        try {
            // This request runs before any stop and must answer 200, which shows the resource
            // route works; the 503 below can then only come from the stop.
            assertEquals(200, get(app).getStatus());

            mbeans.stopApplicationInterface();
            ContainerResponse stopped = get(app);
            assertEquals(503, stopped.getStatus());
            // The entity is cast to ServiceExceptionMapper.ErrorBody, so a 503 carrying any other
            // body fails here with a ClassCastException rather than an assertion error.
            assertEquals(Error_CE.ERROR_CE_4007.getErrorCode(),
                    ((ServiceExceptionMapper.ErrorBody) stopped.getEntity()).getErrorCode());

            mbeans.startApplicationInterface();
            assertEquals(200, get(app).getStatus());
        } finally {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(MBeanServiceHandler.APPLICATION_CONTROLLER));
        }
    }
}
