/*
 * Handles POST, GET and DELETE on "browsersession", which is reached only after JSessionFilter has
 * rewritten "bsid/<id>/browsersession" and stored the id as a request property. POST creates or
 * reuses the HTTP session and tags it with the id. GET and DELETE act only on a session carrying
 * that same id, found through getSessionOf. Both classes are registered together by
 * registerWithApplicationJSessionFilter.
 */
package com.jaltatia.cas.session.http;

import com.jaltatia.cas.auth.common.AuthConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.session.filter.JSessionFilter;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * The caller's browser session: the HTTP session a client without cookies keeps through the
 * browser session id in its paths ({@code bsid/<id>/browsersession}). POST starts it, GET describes
 * it, DELETE ends it. The BrowserSessionIdValve joins later requests with the same id to it.
 */
@Path("browsersession")
@Produces(MediaType.APPLICATION_JSON)
public class BrowserSessionMgmtResource {

    private static final Logger LOGGER = LoggerManager.getLogger(BrowserSessionMgmtResource.class.getName());

    @Context
    private HttpServletRequest request;

    @Context
    private ContainerRequestContext requestContext;

    @POST
    public Response startBrowserSession() {
        // A request that did not come through a bsid path has no id property and gets 400.
        String bsid = getBsid();
        if (bsid == null) {
            return noBsid();
        }
        HttpSession session = request.getSession(true);
        // Overwrites any id the session already carried, so an existing session moves to the new
        // id.
        session.setAttribute(AuthConstants.SESSION_ATTRIBUTE_SESSIONBSID, bsid);
        LOGGER.logBuilderFine("Browser session started for bsid ", bsid);
        return Response.ok(describe(bsid, session)).build();
    }

    @GET
    public Response getBrowserSession() {
        String bsid = getBsid();
        if (bsid == null) {
            return noBsid();
        }
        HttpSession session = getSessionOf(bsid);
        if (session == null) {
            // 404 also covers a session that exists but carries a different id.
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(describe(bsid, session)).build();
    }

    @DELETE
    public Response endBrowserSession() {
        String bsid = getBsid();
        if (bsid == null) {
            return noBsid();
        }
        HttpSession session = getSessionOf(bsid);
        if (session == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // Invalidating ends the HTTP session itself, so the id and every other attribute of it go
        // too.
        session.invalidate();
        LOGGER.logBuilderFine("Browser session ended for bsid ", bsid);
        return Response.noContent().build();
    }

    private String getBsid() {
        return (String) requestContext.getProperty(JSessionFilter.BSID_PROPERTY);
    }

    /** The request's session when it belongs to the browser session id; null otherwise. */
    private HttpSession getSessionOf(String bsid) {
        HttpSession session = request.getSession(false);
        // bsid is never null here, because all callers return 400 first.
        if (session == null || !bsid.equals(session.getAttribute(AuthConstants.SESSION_ATTRIBUTE_SESSIONBSID))) {
            return null;
        }
        return session;
    }

    private static Response noBsid() {
        return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
                .entity("The path names no browser session id (bsid/<id>/browsersession)").build();
    }

    private static Map<String, Object> describe(String bsid, HttpSession session) {
        // LinkedHashMap keeps the JSON keys in insertion order. The two times are milliseconds
        // since the epoch, as HttpSession reports them, and maxInactiveInterval is in seconds.
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("bsid", bsid);
        info.put("creationTime", session.getCreationTime());
        info.put("lastAccessedTime", session.getLastAccessedTime());
        info.put("maxInactiveInterval", session.getMaxInactiveInterval());
        return info;
    }

    /**
     * Registers this resource and the filter that serves the browser session paths and scopes the
     * session cookies to them.
     */
    public static void registerWithApplicationJSessionFilter(ResourceConfig config) {
        // Both are needed: without the filter no request carries the id property, so every method
        // answers 400.
        config.register(BrowserSessionMgmtResource.class);
        config.register(JSessionFilter.class);
    }
}
