/*
 * Starts the /acs context through AcsContextFixture with a servlet that echoes the caller, then
 * sends cookieless requests with and without a /bsid/<id>/ prefix. The first test raises the
 * stored session limit to 100 so that sessions left by other runs cannot block its logins. Because
 * the value lives in the store, the old limit is written back in finally.
 */
package com.jaltatia.cas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jaltatia.acs.AcsContextFixture;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.realm.CasJNDIRealmFixture;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * A browser session id in the path (/bsid/&lt;id&gt;/) lets a client without cookies reuse the
 * session and single sign-on entry made by an earlier request with the same id (it still has to
 * log in: cached authentication is skipped for such requests); on the launcher's /acs context.
 */
public class BrowserSessionIdValveTest {

    @Test
    public void cookielessRequestWithKnownBsidJoinsTheSession() throws Exception {
        ConfigurationStore store = new ConfigurationStore();
        int savedMax = store.getMaxConcurrentSessions();
        store.setMaxConcurrentSessions(100);
        AcsContextFixture acs = new AcsContextFixture(new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // User and session id joined by a bar let one response show both who logged in and
                // which session served the request; getSession(true) creates a session if none
                // exists.
                resp.getWriter().print(req.getRemoteUser() + "|" + req.getSession(true).getId());
            }
        }, null);
        try {
            // A fresh random id keeps this run from joining a session left by another run.
            String bsid = UUID.randomUUID().toString();
            String basic = "Basic " + Base64.getEncoder().encodeToString(
                    (CasJNDIRealmFixture.USER + ":" + CasJNDIRealmFixture.PASSWORD).getBytes(StandardCharsets.UTF_8));
            String first = acs.get("/bsid/" + bsid + "/resources/whoami", "Authorization", basic);
            assertEquals(CasJNDIRealmFixture.USER, first.split("\\|")[0]);
            // the valve marks such requests to skip cached authentication, so they still log in
            assertEquals("401", acs.get("/bsid/" + bsid + "/resources/whoami"));
            // Same id with credentials again: the whole output, session id included, must equal
            // the first response, so the request joined the earlier session.
            assertEquals(first, acs.get("/bsid/" + bsid + "/resources/whoami", "Authorization", basic));
            // A new id with the same credentials must get a different session, so joining depends
            // on the id, not on the user.
            assertNotEquals(first, acs.get("/bsid/" + UUID.randomUUID() + "/resources/whoami", "Authorization", basic));
        } finally {
            acs.close();
            store.setMaxConcurrentSessions(savedMax);
        }
    }

    @Test
    public void cookielessRequestWithoutBsidIsAskedToSignIn() throws Exception {
        AcsContextFixture acs = new AcsContextFixture(new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print(req.getRemoteUser());
            }
        }, null);
        try {
            // Without a bsid and without credentials, both the empty path and the bare slash must
            // be refused with 401.
            assertEquals("401", acs.get(""));
            assertEquals("401", acs.get("/"));
        } finally {
            acs.close();
        }
    }
}
