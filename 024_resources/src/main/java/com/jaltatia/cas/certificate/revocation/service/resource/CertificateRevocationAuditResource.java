/*
 * Exposes a JAX-RS POST endpoint, limited to the SERVERTOSERVER role, that queues one run of the
 * shared verification service and answers at once. The request body is only logged; whether a
 * server was newly added does not change what gets checked. All runs go through one static
 * single-thread executor, so the runs from this endpoint never overlap one another.
 */
package com.jaltatia.cas.certificate.revocation.service.resource;

import com.jaltatia.cas.certificate.revocation.service.CertificateRevocationContext;
import com.jaltatia.cas.certificate.revocation.service.common.CertRevAuditInvokeRequest;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import org.glassfish.jersey.server.ResourceConfig;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST /certificaterevocation/audit (from the other nodes): runs the certificate revocation
 * checks now, in the background, e.g. after a server was added.
 */
@RolesAllowed("SERVERTOSERVER")
@Path("/certificaterevocation/audit")
public class CertificateRevocationAuditResource {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateRevocationAuditResource.class.getName());
    /**
     * With a single thread, runs queue in arrival order: a burst of five requests runs the full
     * checks five times, one after another.
     */
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(new CasThreadFactory("Certificate revocation audit"));

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response runAudit(CertRevAuditInvokeRequest request) {
        LOGGER.logBuilderInfo("Certificate revocation audit requested; newly added server: ",
                request != null && request.isNewlyAdded());
        EXECUTOR.execute(() -> {
            try {
                CertificateRevocationContext.getCertificateRevocationVerificationService().verifyCertificateRevocation();
            } catch (CommonDataStoreException | RuntimeException e) {
                LOGGER.logException(e, "Requested certificate revocation audit failed");
            }
        });
        // A 200 means only that the run was queued; its outcome appears only in the log.
        return Response.ok().build();
    }

    /**
     * The class is registered rather than an instance, so JAX-RS creates the resource per request
     * by default; the static executor is what persists between requests.
     */
    public static void registerWithApplication(ResourceConfig config) {
        config.register(CertificateRevocationAuditResource.class);
    }
}
