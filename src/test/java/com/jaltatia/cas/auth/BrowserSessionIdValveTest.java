package com.jaltatia.cas.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.realm.CasBasicAuthenticator;
import com.jaltatia.cas.realm.CasJNDIRealm;
import com.jaltatia.cas.realm.CasJNDIRealmFixture;
import com.jaltatia.cas.session.CasSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;
import java.util.UUID;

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
 * A browser session id in the path (/bsid/&lt;id&gt;/) lets a client without cookies reuse the
 * session and single sign-on entry made by an earlier request with the same id (it still has to
 * log in: cached authentication is skipped for such requests).
 */
public class BrowserSessionIdValveTest {

    private static String get(int port, String bsid, String auth) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + port + "/acs/bsid/" + bsid + "/resources/whoami").openConnection();
        if (auth != null) {
            c.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        }
        if (c.getResponseCode() != 200) {
            return String.valueOf(c.getResponseCode());
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void cookielessRequestWithKnownBsidJoinsTheSession() throws Exception {
        ConfigurationStore store = new ConfigurationStore();
        int savedMax = store.getMaxConcurrentSessions();
        store.setMaxConcurrentSessions(100);
        CasJNDIRealmFixture.addUserAndGroup();
        File work = Files.createTempDirectory("h4-bsid").toFile();
        new File(work, "config").mkdirs();
        Files.write(new File(work, "config/acs-authmethods.properties").toPath(),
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
            // host valves, in this order: the bsid valve puts the session cookies on the request
            // before the single sign-on valve reads them
            tomcat.getHost().getPipeline().addValve(new BrowserSessionIdValve());
            tomcat.getHost().getPipeline().addValve(new CasSingleSignOn());
            Context context = tomcat.addContext("/acs", work.getPath());
            context.setManager(new CasSessionManager());
            context.setRealm(new CasJNDIRealm(CasJNDIRealmFixture.config(), LogFactory.getLog(BrowserSessionIdValveTest.class)));
            context.getPipeline().addValve(new CasBasicAuthenticator());
            LoginConfig login = new LoginConfig();
            login.setAuthMethod("BASIC");
            context.setLoginConfig(login);
            context.addSecurityRole("ADMIN");
            SecurityConstraint constraint = new SecurityConstraint();
            constraint.addAuthRole("ADMIN");
            SecurityCollection all = new SecurityCollection();
            all.addPatternDecoded("/*");
            constraint.addCollection(all);
            context.addConstraint(constraint);
            Tomcat.addServlet(context, "whoami", new HttpServlet() {
                private static final long serialVersionUID = 1L;

                @Override
                protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                    resp.getWriter().print(req.getRemoteUser() + "|" + req.getSession(true).getId());
                }
            });
            context.addServletMappingDecoded("/*", "whoami");
            tomcat.start();
            int port = tomcat.getConnector().getLocalPort();
            String bsid = UUID.randomUUID().toString();

            String credentials = CasJNDIRealmFixture.USER + ":" + CasJNDIRealmFixture.PASSWORD;
            String first = get(port, bsid, credentials);
            assertEquals(CasJNDIRealmFixture.USER, first.split("\\|")[0]);
            // the valve marks such requests to skip cached authentication, so they still log in
            assertEquals("401", get(port, bsid, null));
            assertEquals(first, get(port, bsid, credentials));
            assertNotEquals(first, get(port, UUID.randomUUID().toString(), credentials));
        } finally {
            tomcat.stop();
            tomcat.destroy();
            CasJNDIRealmFixture.removeUserAndGroup();
            store.setMaxConcurrentSessions(savedMax);
            if (installDir == null) {
                System.clearProperty("com.jaltatia.aem.install.dir");
            } else {
                System.setProperty("com.jaltatia.aem.install.dir", installDir);
            }
        }
    }
}
