/*
 * Rejects JAX-RS requests before they reach the resources when the service cannot answer them. CSA
 * deployments bypass every check. Otherwise the request fails with a 503 while the application
 * controller reports the interface stopped, and then fails again if the status checker reports
 * that the service is not ready. Each failure is turned into an HTTP response by
 * ServiceExceptionMapper and thrown as a WebApplicationException, which ends the request.
 */
package com.jaltatia.acs.filter;

import com.jaltatia.acs.core.ACSServiceFactory;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.ServiceExceptionMapper;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.server.mbean.ApplicationControllerMBean;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Priority(5000)
public class ApplicationFilter implements ContainerRequestFilter {

    private static final Logger LOGGER = LoggerManager.getLogger(ApplicationFilter.class.getName());
    private final ApplicationControllerMBean applicationController;
    private final ServiceExceptionMapper mapper;

    /**
     * The container uses this no-argument constructor, which takes the controller from the default
     * ACSServiceFactory.
     */
    public ApplicationFilter() {
        this(ACSServiceFactory.getDefaultFactory().getApplicationController());
    }

    /**
     * Lets a different controller be supplied in place of the factory one.
     */
    public ApplicationFilter(ApplicationControllerMBean applicationController) {
        this.applicationController = applicationController;
        this.mapper = new ServiceExceptionMapper();
    }

    @Override
    public void filter(ContainerRequestContext ctx) throws IOException {
        if (AADSUtils.isCsaDeployment() == true) {
            return;
        }
        if (!applicationController.isApplicationInterfaceActive()) {
            LOGGER.finest("Application interface not active, AADS Service shut down.");
            // The mapper builds the 503 body from Error_CE.ERROR_CE_4007, so clients get the same
            // error format as other service errors.
            final Response response = mapper.toResponse(new WSException(Response.Status.SERVICE_UNAVAILABLE,
                                                                        Error_CE.ERROR_CE_4007, "AADS Services have been shut down."));
            throw new WebApplicationException(response);
        }
        LOGGER.info("Checking AADS DRS status");
        try {
            // Throws WSException when the service is not ready. The exception is mapped to a
            // response with its own status rather than a fixed 503.
            AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
        } catch (WSException ex) {
            LOGGER.error("AADSServiceStatusChecker failed.", ex);
            throw new WebApplicationException(mapper.toResponse(ex));
        }
    }
}
