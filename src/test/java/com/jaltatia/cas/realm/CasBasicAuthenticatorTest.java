package com.jaltatia.cas.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.juli.logging.LogFactory;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.junit.Test;

/**
 * The console context guarded as on the appliance: CasBasicAuthenticator running the method chain
 * of <install dir>/config/<context>-authmethods.properties (here the realm method), with a
 * directory realm on the slapd of ldap/start.sh and a constraint on the ADMIN role.
 */
public class CasBasicAuthenticatorTest {

    private static HttpURLConnection get(int port, String credentials) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/admin/secure/whoami")
                .openConnection();
        if (credentials != null) {
            c.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return c;
    }

    @Test
    public void directoryAdminGetsInAndOthersAreChallenged() throws Exception {
        CasJNDIRealmTest.addUserAndGroup();
        File work = Files.createTempDirectory("h4-auth").toFile();
        new File(work, "config").mkdirs();
        Files.write(new File(work, "config/admin-authmethods.properties").toPath(),
                "com.jaltatia.cas.authenticator.method.01=com.jaltatia.cas.auth.methods.BasicRealmAuthenticatorMethod\n"
                        .getBytes(StandardCharsets.UTF_8));
        String installDir = System.getProperty("com.jaltatia.aem.install.dir");
        System.setProperty("com.jaltatia.aem.install.dir", work.getPath());
        Tomcat tomcat = new Tomcat();
        try {
            tomcat.setBaseDir(work.getPath());
            tomcat.setHostname("127.0.0.1");
            tomcat.setPort(0);
            tomcat.getConnector().setProperty("address", "127.0.0.1");
            Context context = tomcat.addContext("/admin", work.getPath());
            context.setRealm(new CasJNDIRealm(CasJNDIRealmTest.config(CasJNDIRealmTest.URL),
                    LogFactory.getLog(CasBasicAuthenticatorTest.class)));
            context.getPipeline().addValve(new CasBasicAuthenticator());
            LoginConfig login = new LoginConfig();
            login.setAuthMethod("BASIC");
            login.setRealmName("CAS");
            context.setLoginConfig(login);
            context.addSecurityRole("ADMIN");
            SecurityConstraint constraint = new SecurityConstraint();
            constraint.addAuthRole("ADMIN");
            SecurityCollection secure = new SecurityCollection();
            secure.addPatternDecoded("/secure/*");
            constraint.addCollection(secure);
            context.addConstraint(constraint);
            Tomcat.addServlet(context, "whoami", new HttpServlet() {
                private static final long serialVersionUID = 1L;

                @Override
                protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                    resp.getWriter().print(req.getRemoteUser() + ":" + req.isUserInRole("ADMIN"));
                }
            });
            context.addServletMappingDecoded("/secure/whoami", "whoami");
            tomcat.start();
            int port = tomcat.getConnector().getLocalPort();

            HttpURLConnection anonymous = get(port, null);
            assertEquals(401, anonymous.getResponseCode());
            assertTrue(String.valueOf(anonymous.getHeaderField("WWW-Authenticate")),
                    anonymous.getHeaderField("WWW-Authenticate").startsWith("Basic"));
            assertEquals(401, get(port, CasJNDIRealmTest.USER + ":wrong").getResponseCode());

            HttpURLConnection admin = get(port, CasJNDIRealmTest.USER + ":" + CasJNDIRealmTest.PASSWORD);
            assertEquals(200, admin.getResponseCode());
            try (InputStream in = admin.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                assertEquals(CasJNDIRealmTest.USER + ":true", s.next());
            }
        } finally {
            tomcat.stop();
            tomcat.destroy();
            CasJNDIRealmTest.removeUserAndGroup();
            if (installDir == null) {
                System.clearProperty("com.jaltatia.aem.install.dir");
            } else {
                System.setProperty("com.jaltatia.aem.install.dir", installDir);
            }
        }
    }
}
