package com.jaltatia.cas.auth.methods;

import static org.junit.Assert.assertEquals;

import com.jaltatia.cas.realm.CasBasicAuthenticator;
import com.jaltatia.cas.realm.CasJaasLoginModule;
import com.jaltatia.ems.mgmt.quantum.SessionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.realm.JAASRealm;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.junit.Test;

/**
 * System Manager single sign-on into the console: the SSO cookie's token is checked by the JAAS
 * realm with the CAS login module (sessions of the SessionManager stand-in), and the user gets the
 * roles System Manager grants; a cookie of an expired SSO session is challenged.
 */
public class SmgrSsoAuthenticatorMethodTest {

    private static String get(int port, String ssoToken) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/admin/secure/whoami")
                .openConnection();
        c.setRequestProperty("Cookie", "SMGRSSOID=" + ssoToken);
        if (c.getResponseCode() != 200) {
            return String.valueOf(c.getResponseCode());
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void activeSmgrSessionCookieLogsIntoTheConsole() throws Exception {
        File work = Files.createTempDirectory("h4-smgrsso").toFile();
        File sessions = new File(work, "sso-sessions.properties");
        Files.write(sessions.toPath(), "tok-h4-a=smgradmin|active|ADMIN\ntok-h4-x=smgradmin|expired|ADMIN\n"
                .getBytes(StandardCharsets.UTF_8));
        new File(work, "config").mkdirs();
        Files.write(new File(work, "config/admin-authmethods.properties").toPath(),
                "com.jaltatia.cas.authenticator.method.01=com.jaltatia.cas.auth.methods.SmgrSsoAuthenticatorMethod\n"
                        .getBytes(StandardCharsets.UTF_8));
        String installDir = System.getProperty("com.jaltatia.aem.install.dir");
        System.setProperty("com.jaltatia.aem.install.dir", work.getPath());
        System.setProperty(SessionManager.SESSIONS_FILE_PROPERTY, sessions.getPath());
        Configuration previous = null;
        try {
            previous = Configuration.getConfiguration();
        } catch (SecurityException noDefault) {
            // no JAAS configuration file on this machine
        }
        Configuration.setConfiguration(new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return "CAS".equals(name) ? new AppConfigurationEntry[] { new AppConfigurationEntry(
                        CasJaasLoginModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                        Collections.<String, Object>emptyMap()) } : null;
            }
        });
        Tomcat tomcat = new Tomcat();
        try {
            tomcat.setBaseDir(work.getPath());
            tomcat.setHostname("127.0.0.1");
            tomcat.setPort(0);
            tomcat.getConnector().setProperty("address", "127.0.0.1");
            Context context = tomcat.addContext("/admin", work.getPath());
            JAASRealm realm = new JAASRealm();
            realm.setAppName("CAS");
            realm.setUserClassNames("com.jaltatia.security.iam.JaltatiaPrincipal");
            realm.setRoleClassNames("com.jaltatia.cas.realm.RolePrincipal");
            context.setRealm(realm);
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
                    resp.getWriter().print(req.getRemoteUser() + ":" + req.isUserInRole("ADMIN"));
                }
            });
            context.addServletMappingDecoded("/secure/whoami", "whoami");
            tomcat.start();
            int port = tomcat.getConnector().getLocalPort();

            assertEquals("smgradmin:true", get(port, "tok-h4-a"));
            assertEquals("401", get(port, "tok-h4-x"));
        } finally {
            tomcat.stop();
            tomcat.destroy();
            Configuration.setConfiguration(previous);
            System.clearProperty(SessionManager.SESSIONS_FILE_PROPERTY);
            if (installDir == null) {
                System.clearProperty("com.jaltatia.aem.install.dir");
            } else {
                System.setProperty("com.jaltatia.aem.install.dir", installDir);
            }
        }
    }
}
