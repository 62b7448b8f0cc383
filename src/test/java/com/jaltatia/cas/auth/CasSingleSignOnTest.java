package com.jaltatia.cas.auth;

import static org.junit.Assert.assertEquals;

import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.realm.CasBasicAuthenticator;
import com.jaltatia.cas.realm.CasJNDIRealm;
import com.jaltatia.cas.realm.CasJNDIRealmFixture;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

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
 * The host's single sign-on valve caps the sessions of one user at the stored number of
 * concurrent sessions per user: a further login of the same user is refused with 429, while the
 * user's existing session keeps working.
 */
public class CasSingleSignOnTest {

    private static HttpURLConnection get(int port, String auth, List<String> cookies) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/admin/secure/whoami")
                .openConnection();
        if (auth != null) {
            c.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        }
        if (!cookies.isEmpty()) {
            c.setRequestProperty("Cookie", String.join("; ", cookies));
        }
        return c;
    }

    @Test
    public void secondSessionOfAUserBeyondTheCapIsRefused() throws Exception {
        ConfigurationStore store = new ConfigurationStore();
        int saved = store.getConcurrentSessionsPerUser();
        store.setConcurrentSessionsPerUser(1);
        CasJNDIRealmFixture.addUserAndGroup();
        File work = Files.createTempDirectory("h4-sso").toFile();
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
            tomcat.getHost().getPipeline().addValve(new CasSingleSignOn());
            Context context = tomcat.addContext("/admin", work.getPath());
            context.setRealm(new CasJNDIRealm(CasJNDIRealmFixture.config(), LogFactory.getLog(CasSingleSignOnTest.class)));
            context.getPipeline().addValve(new CasBasicAuthenticator());
            LoginConfig login = new LoginConfig();
            login.setAuthMethod("BASIC");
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
                    resp.getWriter().print(req.getRemoteUser());
                }
            });
            context.addServletMappingDecoded("/secure/whoami", "whoami");
            tomcat.start();
            int port = tomcat.getConnector().getLocalPort();
            String credentials = CasJNDIRealmFixture.USER + ":" + CasJNDIRealmFixture.PASSWORD;

            HttpURLConnection first = get(port, credentials, new ArrayList<>());
            assertEquals(200, first.getResponseCode());
            List<String> cookies = new ArrayList<>();
            for (String c : first.getHeaderFields().getOrDefault("Set-Cookie", new ArrayList<>())) {
                cookies.add(c.split(";", 2)[0]);
            }

            assertEquals(429, get(port, credentials, new ArrayList<>()).getResponseCode());
            assertEquals(200, get(port, null, cookies).getResponseCode());
        } finally {
            tomcat.stop();
            tomcat.destroy();
            CasJNDIRealmFixture.removeUserAndGroup();
            store.setConcurrentSessionsPerUser(saved);
            if (installDir == null) {
                System.clearProperty("com.jaltatia.aem.install.dir");
            } else {
                System.setProperty("com.jaltatia.aem.install.dir", installDir);
            }
        }
    }
}
