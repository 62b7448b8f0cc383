/*
 * Exposes this web application's HTTP sessions over a JSON REST endpoint: a GET lists them and a
 * DELETE on a session id ends one. Neither the servlet API nor the container is asked directly.
 * Each request builds the name of the container's session-manager management bean from the servlet
 * context, then drives it through the platform MBean server with string-typed operations. Listing
 * reads the id list once and then makes three further calls per id. Ending a session first checks
 * that the id is in the list. Any management failure, including a malformed bean name, is reported
 * as 503 with a plain-text body.
 */
package com.jaltatia.cas.session.http;

import com.jaltatia.cas.auth.common.AuthConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * The HTTP sessions of this web application, listed and ended through the session manager that
 * the servlet container publishes as a management bean ({@code <engine>:type=Manager,host=<host>,
 * context=<path>}).
 */
@Path("httpsession")
@Produces(MediaType.APPLICATION_JSON)
public class HTTPSessionMgmtResource {

    private static final Logger LOGGER = LoggerManager.getLogger(HTTPSessionMgmtResource.class.getName());
    /**
     * Signature for the manager operations that take one String argument (a session id), shared by
     * invoke.
     */
    private static final String[] STRING_PARAM = { String.class.getName() };

    /**
     * The container's manager bean is looked up here by name on every call, so nothing about the
     * manager is cached between requests.
     */
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    /**
     * Injected by JAX-RS; getManagerName reads the virtual server name and context path from it.
     */
    @Context
    private ServletContext servletContext;

    @GET
    @RolesAllowed({ "ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE", "SECURITYADMIN" })
    public Response listSessions() {
        // Each request resolves the manager afresh, so a redeployed or renamed context is found
        // without restarting this resource.
        try {
            ObjectName manager = getManagerName();
            List<Map<String, Object>> sessions = new ArrayList<Map<String, Object>>();
            for (String id : listSessionIds(manager)) {
                // LinkedHashMap keeps id, creationTime, lastAccessedTime and bsid in this order in
                // each JSON object.
                Map<String, Object> session = new LinkedHashMap<String, Object>();
                session.put("id", id);
                session.put("creationTime", invoke(manager, "getCreationTimestamp", id));
                session.put("lastAccessedTime", invoke(manager, "getLastAccessedTimestamp", id));
                // The attribute read takes two String arguments (session id, attribute name), so
                // it cannot use the single-argument invoke helper.
                session.put("bsid", server.invoke(manager, "getSessionAttribute",
                        new Object[] { id, AuthConstants.SESSION_ATTRIBUTE_SESSIONBSID },
                        new String[] { String.class.getName(), String.class.getName() }));
                sessions.add(session);
            }
            return Response.ok(sessions).build();
        } catch (JMException e) {
            LOGGER.logException(e, "Unable to list the HTTP sessions: ", e.getMessage());
            // The JSON type declared on the class is overridden to text/plain because the entity
            // is a bare message.
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).type(MediaType.TEXT_PLAIN)
                    .entity("The session manager is not available").build();
        }
    }

    @DELETE
    @Path("{sessionId}")
    @RolesAllowed({ "ADMIN", "SERVICEADMIN", "SECURITYADMIN" })
    public Response endSession(@PathParam("sessionId") String sessionId) {
        try {
            ObjectName manager = getManagerName();
            // Checking the current id list first turns an unknown id into 404 instead of a call to
            // expireSession with it.
            if (!listSessionIds(manager).contains(sessionId)) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }
            invoke(manager, "expireSession", sessionId);
            LOGGER.logBuilderInfo("HTTP session ended by request: ", sessionId);
            // 204 with no body on success.
            return Response.noContent().build();
        } catch (JMException e) {
            LOGGER.logException(e, "Unable to end the HTTP session: ", e.getMessage());
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).type(MediaType.TEXT_PLAIN)
                    .entity("The session manager is not available").build();
        }
    }

    /** The servlet container names its virtual server "engine/host". */
    private ObjectName getManagerName() throws JMException {
        // The limit of 2 keeps any further '/' in the host part; without a '/' the array has one
        // element, so both engine and host take the whole name, e.g. "x" gives
        // "x:type=Manager,host=x,...".
        String[] engineAndHost = servletContext.getVirtualServerName().split("/", 2);
        String contextPath = servletContext.getContextPath();
        // Example: virtual server "eng/hostA" and context "/app" give
        // "eng:type=Manager,host=hostA,context=/app"; the root context, whose path is "", is
        // written as "/".
        return new ObjectName(engineAndHost[0] + ":type=Manager,host=" + engineAndHost[engineAndHost.length - 1]
                + ",context=" + (contextPath.isEmpty() ? "/" : contextPath));
    }

    private List<String> listSessionIds(ObjectName manager) throws JMException {
        // The manager answers with one space-separated string; trimming first means an empty
        // answer becomes an empty list rather than a list holding "" (which split would give),
        // e.g. " a b " gives [a, b].
        String ids = ((String) server.invoke(manager, "listSessionIds", new Object[0], new String[0])).trim();
        // Arrays.asList gives a fixed-size list; callers only iterate it or call contains.
        return ids.isEmpty() ? new ArrayList<String>() : Arrays.asList(ids.split(" "));
    }

    private Object invoke(ObjectName manager, String operation, String sessionId) throws JMException {
        // Runs a manager operation whose only argument is the session id.
        return server.invoke(manager, operation, new Object[] { sessionId }, STRING_PARAM);
    }

    /**
     * The class is registered rather than an instance, so Jersey makes the resource itself and
     * injects servletContext.
     */
    public static void registerWithApplication(ResourceConfig config) {
        config.register(HTTPSessionMgmtResource.class);
    }
}
