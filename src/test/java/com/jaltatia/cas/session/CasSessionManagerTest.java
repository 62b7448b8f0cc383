/*
 * Checks CasSessionManager on an /acs context: a new session gets the stored application timeout,
 * and the stored maximum of concurrent sessions is enforced. The test writes both values into
 * ConfigurationStore, serves a servlet that creates a session and prints its interval, and makes
 * two requests without a cookie. Both stored values are written back in the finally block.
 */
package com.jaltatia.cas.session;

import static org.junit.Assert.assertEquals;

import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/**
 * Application sessions take the application timeout stored in Cassandra, and no more sessions
 * are made than the stored maximum.
 */
public class CasSessionManagerTest {

    @Test
    public void storedTimeoutAndSessionLimitApply() throws Exception {
        ConfigurationStore store = new ConfigurationStore();
        // Both current values are kept so the finally block can restore them, because the store is
        // shared.
        int savedTimeout = store.getAppHttpSessionTimeout();
        int savedMax = store.getMaxConcurrentSessions();
        store.setAppHttpSessionTimeout(9);
        // A limit of one lets the first session be created and leaves no room for a second.
        store.setMaxConcurrentSessions(1);
        File work = Files.createTempDirectory("h4-appsession").toFile();
        Tomcat tomcat = new Tomcat();
        try {
            tomcat.setBaseDir(work.getPath());
            tomcat.setHostname("127.0.0.1");
            tomcat.setPort(0);
            tomcat.getConnector().setProperty("address", "127.0.0.1");
            Context context = tomcat.addContext("/acs", work.getPath());
            context.setManager(new CasSessionManager(new ConfigurationCache(store)));
            Tomcat.addServlet(context, "session", new HttpServlet() {
                private static final long serialVersionUID = 1L;

                @Override
                protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                    resp.getWriter().print(req.getSession(true).getMaxInactiveInterval());
                }
            });
            context.addServletMappingDecoded("/session", "session");
            tomcat.start();
            URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/acs/session");
            HttpURLConnection first = (HttpURLConnection) url.openConnection();
            assertEquals(200, first.getResponseCode());
            try (InputStream in = first.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // The stored 9 comes back as 9 * 60 = 540 seconds; the \A delimiter reads the
                // whole body as one token.
                assertEquals(String.valueOf(9 * 60), s.next());
            }
            // This connection sends no cookie, so the servlet asks for a second new session; with
            // the limit at one that fails and the request ends with status 500.
            assertEquals(500, ((HttpURLConnection) url.openConnection()).getResponseCode());
        } finally {
            tomcat.stop();
            tomcat.destroy();
            store.setAppHttpSessionTimeout(savedTimeout);
            store.setMaxConcurrentSessions(savedMax);
        }
    }
}
