/*
 * Runs the /acs context around a given servlet in an embedded server for the length of a test, and
 * tears it down again. The constructor sets the install directory and any missing default
 * properties, registers the directory user and group, saves the directory configuration, and then
 * starts the server. open() and get() send requests to its port, and close() stops the server and
 * removes what the constructor stored.
 */
package com.jaltatia.acs;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.realm.CasJNDIRealmFixture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import javax.servlet.Servlet;

import org.apache.catalina.startup.Tomcat;

/**
 * Test fixture: the launcher's /acs context (AcsLauncher.addAcsContext) around a test servlet on a free port of
 * 127.0.0.1, with the build's copy of the install template (its config/acs-authmethods.properties) as install
 * directory and the directory of CasJNDIRealmFixture (its user in the ADMIN group) in the stored LDAP
 * configuration while it runs.
 */
public final class AcsContextFixture {
    private final Tomcat tomcat = new Tomcat();
    private final ServerConfigParams directory = CasJNDIRealmFixture.config();

    /**
     * users goes unchanged to AcsLauncher.addAcsContext; the properties and the stored
     * configuration are all in place before the context is added and started.
     */
    public AcsContextFixture(Servlet servlet, String users) throws Exception {
        // getResource returns null if /acs-install is missing from the test classpath, and toURI
        // then fails.
        System.setProperty("com.jaltatia.aem.install.dir",
                new File(AcsContextFixture.class.getResource("/acs-install").toURI()).getPath());
        // unless the test set them, what the exec start sets: the store passwords (ServerToServerRealm), the trust
        // store, the Spaces token issuers (SpacesBearerAuthenticatorMethod) and the JAAS login configuration (the
        // realm of System Manager SSO sessions)
        String[] defaults = { "javax.net.ssl.trustStorePassword", "changeit", "javax.net.ssl.keyStorePassword", "changeit",
                "com.jaltatia.aem.serverAuth.keyStorePassword", "changeit", "com.jaltatia.cas.spaces.emaildomains", "127.0.0.1",
                "javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts",
                "java.security.auth.login.config", System.getProperty("com.jaltatia.aem.install.dir") + "/tomcat/jaas.conf" };
        // The array holds name, value pairs, so the loop steps by two. Only unset names get the
        // default, so a test's own value wins. The JAAS path is built from the install directory
        // set just above.
        for (int i = 0; i < defaults.length; i += 2) {
            if (System.getProperty(defaults[i]) == null) {
                System.setProperty(defaults[i], defaults[i + 1]);
            }
        }
        CasJNDIRealmFixture.addUserAndGroup();
        directory.setDomain("acs.test");
        directory.setAuthDirectory(true);
        StoresHolder.getConfigurationStore().saveServerConfigParams(directory);
        // Any failure, an Error included, runs close() to undo the stored user and configuration
        // before rethrowing; the multi-catch rethrow keeps the constructor's throws clause at
        // Exception.
        try {
            tomcat.setBaseDir(Files.createTempDirectory("acs-fixture").toString());
            tomcat.setHostname("127.0.0.1");
            // Port 0 picks a free port; open() later reads the bound port from the connector.
            tomcat.setPort(0);
            tomcat.getConnector().setProperty("address", "127.0.0.1");
            AcsLauncher.addAcsContext(tomcat, servlet, users);
            tomcat.start();
        } catch (Exception | Error e) {
            close();
            throw e;
        }
    }

    /** A request to /acs + path with the given header name, value pairs. */
    public HttpURLConnection open(String path, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/acs" + path).openConnection();
        // headers must have an even length; an odd count runs past the end of the array.
        for (int i = 0; i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        return c;
    }

    /** The body of a 200 answer, else the status. */
    public String get(String path, String... headers) throws IOException {
        HttpURLConnection c = open(path, headers);
        // The status comes back as text, such as "401", which the tests compare against directly.
        if (c.getResponseCode() != 200) {
            return String.valueOf(c.getResponseCode());
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // An empty body has no token, so "" is returned.
            return s.hasNext() ? s.next() : "";
        }
    }

    public void close() throws Exception {
        tomcat.stop();
        tomcat.destroy();
        StoresHolder.getConfigurationStore().removeServerConfiguration(directory.getServerId());
        CasJNDIRealmFixture.removeUserAndGroup();
    }
}
