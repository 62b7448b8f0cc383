/*
 * Tomcat valve that lets cookie-less requests rejoin an existing session through a bsid segment in
 * the URL path, and rewrites session cookie paths on the way out. Before the rest of the pipeline
 * runs, it looks the bsid up in the CasSessionManager and, if a stored "sessionId;ssoId" pair
 * exists, injects it as the requested session id, the SSO note and request cookies. After the
 * pipeline, a session newly created for a bsid with no stored pair is recorded in the manager
 * using the JSESSIONIDSSO response cookie. Finally the X-Custom-Session-Path response header is
 * read, removed, and used to rewrite the Path of JSESSIONID and JSESSIONIDSSO Set-Cookie headers.
 */
package com.jaltatia.cas.auth;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.session.CasSessionManager;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * This works with CasSessionManager to share a browser session ID between
 * applications.
 *
 */
public class BrowserSessionIdValve extends ValveBase {

	
    private static final Log LOGGER = LogFactory
            .getLog(BrowserSessionIdValve.class);
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String X_CUSTOM_SESSION_PATH = "X-Custom-Session-Path";
    private static final String JSESSIONIDSSO = "JSESSIONIDSSO";
    private static final String JSESSIONID = "JSESSIONID";
    // Find an expiry param in an existing cookie
    private static final String EXPIRES_ATTRIBUTE = "Expires=";
    /**
     * Filled from a system property at construction; when non-empty, each JSESSIONIDSSO cookie is
     * emitted once per listed application instead of once.
     */
    private final List<String> applicationNames = new LinkedList<String>();
    private static final long THIRTY_DAYS_MS = 2592000000L;
    /**
     * Read once when the class loads; null when the property is not set, which turns off the
     * request-cookie rewrite in updateCookiesWithBsid.
     */
    private static final String APPLICATION_NAME = System
            .getProperty("application.name");
    private static final String BSID_CONSTANT = "bsid";
    private static final String REGEX_SPLIT_DELIMETER = "/";
    private static final String SESSIONID_SEPERATOR = ";";
    /**
     * Non-greedy, so it stops at the first semicolon after "Path="; a cookie whose Path is the
     * last attribute, with no trailing semicolon, does not match and is left unchanged by
     * replaceFirst.
     */
    private static final Pattern PATH_REGEX_PATTERN = Pattern
            .compile("Path=.*?;");

    public BrowserSessionIdValve() {
        // Declares the valve as supporting asynchronous requests.
        super(true);
        // A missing property yields null, which setApplicationNames turns into an empty list.
        final String applicationNamesString = System
                .getProperty("com.jaltatia.cas.bsid.sso.applications");
        setApplicationNames(applicationNamesString);
    }

    /**
     * @see org.apache.catalina.Valve#invoke(org.apache.catalina.connector.Request,
     * org.apache.catalina.connector.Response)
     */
    @Override
    public void invoke(Request request, Response response) throws IOException,
            ServletException {
        String existingSessionId = null;
        String bsid = null;
        CasSessionManager manager = null;

        try {
            // Only contexts managed by CasSessionManager take part in bsid handling; other
            // requests go straight to the next valve but still pass through the cookie path
            // rewrite at the end.
            if (request.getContext() != null
                    && request.getContext().getManager() instanceof CasSessionManager) {
                // Skip requests that already carry cookies. Cookies need not be modified as such on the
                // basis of bsid
                if (request.getCoyoteRequest().getCookies().getCookieCount() == 0
                        && request.getPathInfo() != null) {
                    manager = (CasSessionManager) request.getContext()
                            .getManager();
                    // Example: path info "/x/bsid/abc/y" splits into "", "x", "bsid", "abc", "y";
                    // indexOf gives 2 and bsid becomes "abc". Without a "bsid" segment indexOf
                    // returns -1, so elements[0] is taken, which is "" for a path starting with
                    // "/"; a trailing "bsid" segment gives "" through the length check.
                    final String[] elements = request.getPathInfo().split(
                            REGEX_SPLIT_DELIMETER);
                    final int bsidIndex = ArrayUtils
                            .indexOf(elements, BSID_CONSTANT);
                    bsid = bsidIndex + 1 < elements.length ? elements[bsidIndex + 1] : "";
                    LOGGER.debug("BrowserSession bsid " + bsid);
                    LOGGER.debug("BrowserSession Note "
                            + request.getNote("org.apache.catalina.request.SSOID"));
                    LOGGER.debug("BrowserSession Context "
                            + request.getContext());
                    // Looked up before the pipeline runs, because its null-ness later decides
                    // whether a new bsid mapping is recorded.
                    existingSessionId = manager.getBsidSessionId(bsid);

                    // Injection happens only when the client named no session id and a non-empty
                    // bsid was found.
                    if (request.getRequestedSessionId() == null
                            && !StringUtils.isEmpty(bsid)) {
                        LOGGER.info("BrowserSession Inside if requested session id null and bsid present for bsid "
                                + bsid);
                        if (existingSessionId != null) {
                            final String[] ids = existingSessionId
                                    .split(SESSIONID_SEPERATOR);
                            request.setRequestedSessionId(ids[0]);
                            request.setNote("org.apache.catalina.request.SSOID", ids[1]);
                            final Cookie cookieJSessionSSOId = new Cookie(
                                    JSESSIONIDSSO, ids[1]);
                            request.addCookie(cookieJSessionSSOId);
                            final Cookie cookieJSessionId = new Cookie(
                                    JSESSIONID, ids[0]);
                            request.addCookie(cookieJSessionId);
                            // As we are adding cookie to request, skipCacheAuthentication cookie will not be sent
                            // to any client
                            final Cookie skipCacheAuthentication = new Cookie(
                                    "skipCacheAuthentication",
                                    "true");
                            request.addCookie(skipCacheAuthentication);
                            LOGGER.debug(" BrowserSession setting session id and skip cache flag into request ");
                        }
                    }
                }
            }
            // Runs on every path through the valve, so the checks after it see whatever session
            // the application created.
            getNext().invoke(request, response);
            // A mapping is recorded only for a bsid that had none, and only when the earlier block
            // set the manager, i.e. a CAS-managed context with no request cookies.
            if (existingSessionId == null && !StringUtils.isEmpty(bsid)
                    && manager != null) {
                // Passing false avoids creating a session merely to record it.
                final HttpSession httpSession = request.getSession(false);
                if (httpSession != null) {
                    final String sessionId = httpSession.getId();
                    httpSession.setAttribute("sessionBsid", bsid);
                    final List<Cookie> cookies = response.getCookies();
                    if (null != cookies) {
                        for (final Cookie cookie : cookies) {
                            if (JSESSIONIDSSO.equals(cookie.getName())) {
                                final String value = sessionId + SESSIONID_SEPERATOR + cookie.getValue();
                                LOGGER.info("BrowserSession setting sessionId into Map for bsid "
                                        + bsid);
                                manager.addBsidSessionId(bsid, value);
                            }
                        }
                    }

                } else {
                    LOGGER.info("BrowserSession No session created for bsid "
                            + bsid);
                }
            }
        } catch (final Exception e) {
            LOGGER.error("failed to handle session ", e);
            // Rethrown after logging, so updateCookiesWithBsid below is skipped for a failed
            // request.
            throw e;
        }
        updateCookiesWithBsid(response);
    }

    /**
     *
     * @param applicationNamesString
     *            - list of application names
     */
    public void setApplicationNames(String applicationNamesString) {
        // Clearing first makes each call replace the list rather than append to it.
        applicationNames.clear();
        if (!CommonUtils.isStringNullOrEmpty(applicationNamesString)) {
            for (final String applicationName : CommonUtils.getListFromString(applicationNamesString)) {
                applicationNames.add(applicationName.trim());
            }
        }
    }

    /**
     *
     * @return - collection of all application names for which BSID cookie path
     * needs to be repeated. if empty, BSID will be used as it
     */
    protected Collection<String> getApplicationNames() {
        return applicationNames;
    }

    /**
     * This method will read if a cookie in response has custom header
     * 'X-CUSTOM-SESSION-PATH' and if its present will , read it and reset all
     * the cookies in response with that path. After setting the path , it will
     * reset the header 'X-CUSTOM-SESSION-PATH' so that it does not goes outside
     * the CAS Web Application.
     *
     * @param response
     *            the servlet response
     */
    private void updateCookiesWithBsid(Response response) {
        // Retrieve and remove the path.
        final String bsidPath = response
                .getHeader(BrowserSessionIdValve.X_CUSTOM_SESSION_PATH);

        // Without the header, Set-Cookie headers keep their paths; only the named application gets
        // its request cookies re-emitted.
        if (bsidPath == null) {
            // No session ID path sent by the application. Keep the given
            // cookies as they were.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No path header found on request. Headers: "
                        + response.getHeaderNames());
            }

            if ((APPLICATION_NAME != null)
                    && (APPLICATION_NAME
                    .equalsIgnoreCase("Jaltatia Aura Device Services"))) {
                modifyRequestCookies(response);
            }
            return;
        }
        // Clear this header (Tomcat's setHeader ignores a null value)
        response.getCoyoteResponse().getMimeHeaders().removeHeader(BrowserSessionIdValve.X_CUSTOM_SESSION_PATH);

        // Remove the application path from the browser path
        // /<app_name>/<browser_path>/.... -> /<browser_path>/...
        final int bsidIndex = bsidPath.indexOf(
                BrowserSessionIdValve.REGEX_SPLIT_DELIMETER, 1);

        if (bsidIndex == -1) {
            LOGGER.debug("Found a browser session ID path without an application path : "
                    + bsidPath);

            return;
        }

        final String bsidPathWithNoApp = bsidPath.substring(bsidIndex);

        LOGGER.debug("Updating session cookies with browser ID path " + bsidPathWithNoApp);
        // What we really need is to change the cookies
        final Collection<String> cookieHeaders = response
                .getHeaders(BrowserSessionIdValve.SET_COOKIE_HEADER);
        final List<String> newCookieHeaders = new ArrayList<String>();
        for (final String cookie : cookieHeaders) {

            if (cookie.startsWith(BrowserSessionIdValve.JSESSIONIDSSO + "=")) {
                // With configured applications the path without the application prefix is attached
                // under each application name; without them the full header value, prefix
                // included, replaces Path, as also happens for JSESSIONID.
                if (!getApplicationNames().isEmpty()) {
                    applyPathToAllApplications(bsidPathWithNoApp, cookie,
                            newCookieHeaders);
                } else {
                    // Alter the path
                    newCookieHeaders.add(BrowserSessionIdValve.PATH_REGEX_PATTERN.matcher(cookie).replaceFirst(
                            "Path=" + bsidPath + BrowserSessionIdValve.SESSIONID_SEPERATOR));
                }
            } else if (cookie
                    .startsWith(BrowserSessionIdValve.JSESSIONID + "=")) {
                newCookieHeaders.add(BrowserSessionIdValve.PATH_REGEX_PATTERN.matcher(cookie).replaceFirst(
                        "Path=" + bsidPath + BrowserSessionIdValve.SESSIONID_SEPERATOR));
            } else {
                // Keep this cookie as is
                newCookieHeaders.add(cookie);
            }
        }
        // Writing back is needed because the rewritten strings exist only in the local list until
        // then.
        replaceResponseCookies(response, newCookieHeaders);
    }

    private void replaceResponseCookies(Response response,
            List<String> newCookieHeaders) {
        // The first setHeader discards every existing Set-Cookie header and the later addHeader
        // calls append, so the response ends up with exactly the new list.
        boolean firstDone = false;
        for (final String newCookie : newCookieHeaders) {
            if (!firstDone) {
                response.setHeader(BrowserSessionIdValve.SET_COOKIE_HEADER,
                        newCookie);
                firstDone = true;
            } else {
                response.addHeader(BrowserSessionIdValve.SET_COOKIE_HEADER,
                        newCookie);
            }
        }
    }

    private void applyPathToAllApplications(String path, String cookie,
            List<String> newCookieHeaders) {
        // Example: applications "app1" and "app2" with path "/x/1" add two copies of the cookie
        // with "Path=/app1/x/1;" and "Path=/app2/x/1;", in configured order.
        for (final String application : getApplicationNames()) {
            newCookieHeaders.add(BrowserSessionIdValve.PATH_REGEX_PATTERN
                    .matcher(cookie).replaceFirst(
                            "Path=/" + application + path
                                    + BrowserSessionIdValve.SESSIONID_SEPERATOR));
        }
    }

    public String getInfo() {
        return this.getClass().getName();
    }

    private String appendExpires(String cookie) {
        return cookie.contains(EXPIRES_ATTRIBUTE) ? cookie : cookie
                .concat(getExpires());
    }

    private String getExpires() {
        return "; Expires="
                + ZonedDateTime
                .now(ZoneOffset.UTC)
                .plusHours(1L)
                .format(DateTimeFormatter.RFC_1123_DATE_TIME);
    }

    /**
     * Re-emits the request's refreshInterval and i18next cookies that are not HttpOnly as Secure,
     * HttpOnly cookies on Path /admin, using the request cookie's own domain and value.
     */
    private void modifyRequestCookies(Response response) {
        final Request req = response.getRequest();
        if (req != null) {
            final Cookie[] cookieArray = req.getCookies();
            if (null != cookieArray) {
                for (final Cookie cookie : cookieArray) {
                    if (cookie.getName().equalsIgnoreCase(
                            "refreshInterval")
                            || cookie
                            .getName()
                            .equalsIgnoreCase(
                                    "i18next")) {
                        LOGGER.debug(" Value of request cookie ==" + cookie.getName());
                        final Collection<String> headers = response
                                .getHeaders(BrowserSessionIdValve.SET_COOKIE_HEADER);
                        if (!cookie.isHttpOnly()) {
                            cookie.setHttpOnly(true);
                            cookie.setSecure(true);
                            // The Expires attribute is written as the epoch millisecond count of
                            // now plus THIRTY_DAYS_MS.
                            final long expires = System.currentTimeMillis()
                                    + THIRTY_DAYS_MS;
                            final String cookieVal = cookie.getName() + "=" + cookie.getValue() + "; Domain="
                                    + cookie.getDomain() + "; Path=" + "/admin; Expires=" + expires + "; Secure ; HttpOnly";
                            // Checks whether the Set-Cookie collection holds these exact strings
                            // as whole entries; if so setHeader replaces all existing Set-Cookie
                            // headers with this one, otherwise the cookie is appended.
                            if (headers.contains("refreshInterval")
                                    && headers.contains("i18next")) {
                                response.setHeader(
                                        BrowserSessionIdValve.SET_COOKIE_HEADER, cookieVal);
                            } else {
                                response.addHeader(
                                        BrowserSessionIdValve.SET_COOKIE_HEADER, cookieVal);
                            }
                            LOGGER.debug(" Value of cookie set into response ==" + cookieVal);
                        }
                    }
                }
            }
        }
    }
}
