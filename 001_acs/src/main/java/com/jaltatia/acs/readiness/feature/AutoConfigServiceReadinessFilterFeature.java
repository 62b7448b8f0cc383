/*
 * JAX-RS dynamic feature run once per resource method at deployment. It attaches ReadinessFilter
 * only when the resource class name starts with one of the listed package prefixes, so other
 * services skip the check. At request time the filter asks the injected checker; on a WSException
 * it aborts the request with the response ServiceExceptionMapper builds from that exception.
 */
package com.jaltatia.acs.readiness.feature;

import com.jaltatia.acs.exceptions.ServiceExceptionMapper;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.utils.AadsServiceChecker;

import java.io.IOException;

import javax.inject.Inject;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;

/**
 * Puts the readiness check in front of the resources of the client auto-configuration service:
 * its settings and its web deployment (client installers and appcast feeds), the resources in the
 * packages under {@link #AUTO_CONFIG_SERVICE_PACKAGES}. While the service is not ready (database
 * maintenance, no Session Manager association, local OpenLDAP unreachable) they answer 503 with
 * the reason, on every deployment.
 */
public class AutoConfigServiceReadinessFilterFeature implements DynamicFeature {

	/**
	 * The trailing dot makes each prefix cover its package and subpackages but not a sibling
	 * package whose name merely starts the same way.
	 */
	static final String[] AUTO_CONFIG_SERVICE_PACKAGES = { "com.jaltatia.acs.services.autocfg.",
			"com.jaltatia.acs.services.webdeployment." };

	@Override
	public void configure(ResourceInfo resourceInfo, FeatureContext context) {
		String resourceClass = resourceInfo.getResourceClass().getName();
		for (String autoConfigPackage : AUTO_CONFIG_SERVICE_PACKAGES) {
			if (resourceClass.startsWith(autoConfigPackage)) {
				// USER priority places it after filters with lower priority values, such as the
				// authentication and authorization ones.
				context.register(ReadinessFilter.class, Priorities.USER);
				// One registration per method is enough even if several prefixes matched.
				return;
			}
		}
	}

	/** Refuses the request with the checker's 503 while the service is not ready. */
	public static class ReadinessFilter implements ContainerRequestFilter {

		private final AadsServiceChecker aadsServiceChecker;
		private final ServiceExceptionMapper mapper = new ServiceExceptionMapper();

		@Inject
		public ReadinessFilter(AadsServiceChecker aadsServiceChecker) {
			this.aadsServiceChecker = aadsServiceChecker;
		}

		@Override
		public void filter(ContainerRequestContext requestContext) throws IOException {
			// A normal return lets the request continue; only WSException becomes a response, and
			// anything else thrown propagates to the container.
			try {
				aadsServiceChecker.checkServiceAvailability();
			} catch (WSException e) {
				requestContext.abortWith(mapper.toResponse(e));
			}
		}
	}
}
