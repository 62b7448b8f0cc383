/*
 * Runs the browser-session and HTTP-session resources in Jersey's ServletContainer on embedded
 * Tomcat and drives them over HTTP. A client first starts a browser session under a random bsid
 * and keeps the JSESSIONID cookie it is given. The admin listing is then expected to show that
 * session with its bsid. After a DELETE, the session must be gone from the listing and from the
 * client's view. call builds each request and body reads each response, so all calls share the
 * same Accept header and reading rule.
 */
package com.jaltatia.cas.session.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.UUID;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.Test;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.jaltatia.cas.common.Constants;

/**
 * The session management resources in Jersey's servlet on Tomcat: a client starts its browser
 * session on a bsid path, an administrator lists the application's sessions and ends it.
 */
public class SessionMgmtResourceTest {

    /**
     * Only opens the connection and sets headers; the request is sent when the caller reads the
     * status or the body. A null cookie sends no Cookie header, as for a client without a session.
     */
    private static HttpURLConnection call(int port, String method, String path, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/acs/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        return c;
    }

    private static String body(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // hasNext guards an empty body, such as a 204 reply, for which "" is returned instead
            // of a NoSuchElementException.
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void browserSessionIsListedAndEnded() throws Exception {
        ResourceConfig config = new ResourceConfig(JacksonJaxbJsonProvider.class);
        BrowserSessionMgmtResource.registerWithApplicationJSessionFilter(config);
        HTTPSessionMgmtResource.registerWithApplication(config);
        File work = Files.createTempDirectory("h-d-session").toFile();
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(work.getPath());
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", work.getPath());
        Tomcat.addServlet(context, "acs", new ServletContainer(config));
        context.addServletMappingDecoded("/acs/*", "acs");
        tomcat.start();
        try {
            int port = tomcat.getConnector().getLocalPort();
            String bsid = UUID.randomUUID().toString();

            HttpURLConnection start = call(port, "POST", "bsid/" + bsid + "/browsersession", null);
            assertEquals(200, start.getResponseCode());
            // The resource reports the session's path, context path plus bsid, in the custom
            // header.
            assertEquals("/acs/bsid/" + bsid, start.getHeaderField(Constants.X_CUSTOM_SESSION_PATH));
            // The first ";" part of Set-Cookie is the name=value pair, e.g. "JSESSIONID=ABC",
            // which is sent back as the Cookie header.
            String cookie = start.getHeaderField("Set-Cookie").split(";")[0];
            String sessionId = cookie.substring("JSESSIONID=".length());
            assertTrue(body(start).contains("\"bsid\":\"" + bsid + "\""));
            assertEquals(200, call(port, "GET", "bsid/" + bsid + "/browsersession", cookie).getResponseCode());
            // The same cookie on a path without a bsid is refused with 400.
            assertEquals(400, call(port, "GET", "browsersession", cookie).getResponseCode());

            String sessions = body(call(port, "GET", "httpsession", null));
            // The trailing comma after the id makes the check match the whole id, not a longer id
            // that starts with it.
            assertTrue(sessions, sessions.contains("\"id\":\"" + sessionId + "\",") && sessions.contains("\"bsid\":\"" + bsid + "\""));
            // After the first DELETE (204) the id is gone from the listing, a second DELETE finds
            // nothing (404), and the client's cookie no longer resolves to a browser session
            // (404).
            assertEquals(204, call(port, "DELETE", "httpsession/" + sessionId, null).getResponseCode());
            assertFalse(body(call(port, "GET", "httpsession", null)).contains(sessionId));
            assertEquals(404, call(port, "DELETE", "httpsession/" + sessionId, null).getResponseCode());
            assertEquals(404, call(port, "GET", "bsid/" + bsid + "/browsersession", cookie).getResponseCode());
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
