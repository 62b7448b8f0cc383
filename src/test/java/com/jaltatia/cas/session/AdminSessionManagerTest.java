/*
 * Checks that a session opened in the /admin context gets its inactive timeout from the admin
 * value held in ConfigurationStore, read through a ConfigurationCache by AdminSessionManager. The
 * test stores a timeout and starts an embedded Tomcat whose one servlet creates a session and
 * prints its interval. It fetches that page once, then restores the store's old value whatever the
 * outcome.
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
 * The admin console's sessions get the admin session timeout that Application Management stores
 * in Cassandra.
 */
public class AdminSessionManagerTest {

    @Test
    public void adminSessionsTakeTheStoredTimeout() throws Exception {
        ConfigurationStore store = new ConfigurationStore();
        // The current value is kept so the finally block can write it back, because the store is
        // shared with other tests.
        int saved = store.getAdminHttpSessionTimeout();
        store.setAdminHttpSessionTimeout(17);
        File work = Files.createTempDirectory("h4-session").toFile();
        Tomcat tomcat = new Tomcat();
        try {
            tomcat.setBaseDir(work.getPath());
            tomcat.setHostname("127.0.0.1");
            // Port 0 lets the system pick a free port, and the connector is bound to loopback
            // only; the real port is read back with getLocalPort after start.
            tomcat.setPort(0);
            tomcat.getConnector().setProperty("address", "127.0.0.1");
            Context context = tomcat.addContext("/admin", work.getPath());
            context.setManager(new AdminSessionManager(new ConfigurationCache(store)));
            Tomcat.addServlet(context, "session", new HttpServlet() {
                private static final long serialVersionUID = 1L;

                @Override
                protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                    resp.getWriter().print(req.getSession(true).getMaxInactiveInterval());
                }
            });
            context.addServletMappingDecoded("/session", "session");
            tomcat.start();
            HttpURLConnection c = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/admin/session").openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // getMaxInactiveInterval is in seconds, so the stored 17 is expected as 17 * 60 =
                // 1020; the \A delimiter makes next() return the whole body.
                assertEquals(String.valueOf(17 * 60), s.next());
            }
        } finally {
            tomcat.stop();
            tomcat.destroy();
            store.setAdminHttpSessionTimeout(saved);
        }
    }
}
