/*
 * Checks the repair trigger end to end over HTTP. It starts an embedded Tomcat on a free loopback
 * port with a memory realm of two users and BASIC authentication, serving a Jersey application
 * that holds only ManualUserRepairResource and role checks. Before that it writes the schema, an
 * ACS user, the audit configuration and a submission row. The trigger is called as an ADMIN user,
 * expecting 403, then as a SERVERTOSERVER user, expecting 200. Cassandra is then polled until that
 * user's integrity status is PROCESSED and the submission row is gone; the finally block stops
 * Tomcat and deletes the user's rows.
 */
package com.jaltatia.acs.services.drs.repair.rest.ws.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.catalina.Context;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.Test;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.SchemaUpgrader;

/**
 * GET /acs/repairmanualusers/trigger over HTTP (Tomcat, BASIC authentication): refused without
 * the SERVERTOSERVER role; with it, the users an administrator submitted get their contact
 * integrity check in the background.
 */
public class ManualUserRepairResourceTest {

    @Test
    public void triggerRunsTheSubmittedUsersChecksOnlyForServerToServer() throws Exception {
        // Applying the schema first makes sure the tables used below exist.
        SchemaUpgrader.applyAll(new SessionFactory());
        Session acs = new SessionFactory("acs").getSession();
        // Ids start at 6000000000, past the int range, and the offset below 1,000,000,000 keeps
        // runs apart.
        long userId = 6000000000L + ThreadLocalRandom.current().nextInt(1000000000);
        String email = "manual" + userId + "@acs.test";
        User user = new User();
        user.setUserID(userId);
        user.setEmail(email);
        ((UserDAO) AcsContext.getBean("userDAO")).saveUser(user, true);
        // Cassandra INSERT overwrites any existing row, so the audit is always enabled for manual
        // runs here, with batch size 100.
        acs.execute("INSERT INTO audit_configuration (audit_name, enabled, manual_run_enabled, max_running_hours, batch_size) "
                + "VALUES ('Contact Integrity Audit', true, true, 1, 100)");
        // This is the submission the trigger is expected to consume.
        acs.execute("INSERT INTO manual_integrity_check_users (user_id, email) VALUES (?, ?)", userId, email);

        File work = Files.createTempDirectory("manualrepair").toFile();
        File users = new File(work, "users.xml");
        // MemoryRealm reads users, plain passwords and roles from this file.
        Files.write(users.toPath(), ("<tomcat-users><user username=\"node\" password=\"n1\" roles=\"SERVERTOSERVER\"/>"
                + "<user username=\"admin\" password=\"a1\" roles=\"ADMIN\"/></tomcat-users>").getBytes(StandardCharsets.UTF_8));
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(work.getPath());
        tomcat.setHostname("127.0.0.1");
        // Port 0 binds a free port; the real one is read from the connector after start.
        tomcat.setPort(0);
        // The address property binds the connector to loopback only.
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", work.getPath());
        MemoryRealm realm = new MemoryRealm();
        realm.setPathname(users.getPath());
        context.setRealm(realm);
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        context.setLoginConfig(login);
        // No security constraints are defined, so without preemptive authentication the
        // credentials would never be checked and no user or role would reach Jersey.
        context.setPreemptiveAuthentication(true);
        // A context made by addContext gets no authenticator from its LoginConfig by itself, so
        // BasicAuthenticator is added to the pipeline directly.
        context.getPipeline().addValve(new BasicAuthenticator());
        // RolesAllowedDynamicFeature enforces the resource's role annotations from the request's
        // security context; an authenticated user lacking the role gets 403.
        ResourceConfig application = new ResourceConfig(RolesAllowedDynamicFeature.class, ManualUserRepairResource.class);
        Tomcat.addServlet(context, "acs", new ServletContainer(application));
        context.addServletMappingDecoded("/acs/*", "acs");
        tomcat.start();
        try {
            String url = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/acs/repairmanualusers/trigger";
            assertEquals(403, get(url, "admin:a1"));
            assertEquals(200, get(url, "node:n1"));

            // The check runs in the background after the 200, so the status is polled every 200 ms
            // for up to 30 s; the loop stops early on PROCESSED, and the assertions below report a
            // timeout.
            Row state = null;
            long end = System.currentTimeMillis() + 30000;
            while ((state == null || !"PROCESSED".equals(state.getString("status"))) && System.currentTimeMillis() < end) {
                Thread.sleep(200);
                state = acs.execute("SELECT status FROM user_data_integrity_status WHERE user_id = ?", userId).one();
            }
            assertNotNull(state);
            assertEquals("PROCESSED", state.getString("status"));
            // A processed submission must be removed from manual_integrity_check_users.
            assertEquals(0, acs.execute("SELECT * FROM manual_integrity_check_users WHERE user_id = ?", userId).all().size());
        } finally {
            // Tomcat is shut down before the rows are deleted, so no background work sees them
            // vanish mid-request.
            tomcat.stop();
            tomcat.destroy();
            acs.execute("DELETE FROM manual_integrity_check_users WHERE user_id = ?", userId);
            acs.execute("DELETE FROM user_data_integrity_status WHERE user_id = ?", userId);
            acs.execute("DELETE FROM users WHERE user_id = ?", userId);
        }
    }

    /**
     * Sends a GET with a Basic header built from "user:password" and returns the status;
     * getResponseCode returns 4xx codes rather than throwing, and the connection is always
     * disconnected.
     */
    private static int get(String url, String credentials) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
