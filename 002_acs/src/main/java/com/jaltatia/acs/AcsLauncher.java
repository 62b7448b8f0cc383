/*
 * Prepares the install directory, then builds and starts one embedded Tomcat. start calls
 * copyInstallTemplate (template copy, misc link, node key store and trust stores), then adds the
 * /acs context, a second HTTPS connector and, when configured, the console, and only then starts
 * the server. The order matters: when the template is set, the HTTPS connector points at the key
 * store file that copyInstallTemplate creates. The valves addAcsContext puts on the host run for
 * every context, the console included. main then blocks in await until the server is told to shut
 * down.
 */
package com.jaltatia.acs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.stream.Stream;

import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.realm.CombinedRealm;
import org.apache.catalina.realm.JAASRealm;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.glassfish.jersey.servlet.ServletContainer;

import com.jaltatia.cas.auth.BrowserSessionIdValve;
import com.jaltatia.cas.auth.CasSingleSignOn;
import com.jaltatia.cas.auth.common.AuthServerMap;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.realm.CasBasicAuthenticator;
import com.jaltatia.cas.realm.ServerToServerRealm;
import com.jaltatia.cas.security.keystore.configuration.StoreConfiguration;
import com.jaltatia.cas.security.keystore.configuration.store.TomcatKeyStoreConfiguration;
import com.jaltatia.cas.session.CasSessionManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Starts the program: an embedded Tomcat 9 whose Jersey servlet serves {@link ACSApplication} at /acs.
 * Settings (system properties): acs.http.host (127.0.0.1), acs.http.port (8080), acs.users (a Tomcat users
 * file giving the roles the resources allow), acs.install.template (a directory copied into
 * com.jaltatia.aem.install.dir before the application starts, with scripts.dir as its misc folder and the JVM
 * trust store as the install directory's public CA trust store), com.jaltatia.cas.intercommunication.port (8447: the same /acs over HTTPS
 * with the node's key store, where the other nodes and the console post). /acs is a context of its own, signed in
 * to as {@link #addAcsContext} sets it up.
 */
public final class AcsLauncher {

    private AcsLauncher() {
    }

    public static void main(String[] args) throws Exception {
        start(System.getProperty("acs.http.host", "127.0.0.1"), Integer.getInteger("acs.http.port", 8080),
                System.getProperty("acs.users")).getServer().await();
    }

    /** Copies the install template, then starts Tomcat with the /acs context (port 0: a free port). */
    public static Tomcat start(String host, int port, String users) throws IOException, LifecycleException {
        copyInstallTemplate();
        Tomcat tomcat = new Tomcat();
        // A new temporary base directory on every start, so the work files of one run are not
        // reused by the next.
        tomcat.setBaseDir(Files.createTempDirectory("acs-tomcat").toString());
        tomcat.setHostname(host);
        tomcat.setPort(port);
        // The address property binds the default connector to the given host alone; setHostname
        // only names the virtual host.
        tomcat.getConnector().setProperty("address", host);

        addAcsContext(tomcat, new ServletContainer(new ACSApplication()), users);

        // The same configuration copyInstallTemplate used to make the key store, so the connector
        // opens the file with the password and type it was created with.
        StoreConfiguration keyStore = new TomcatKeyStoreConfiguration().getStoreConfiguration();
        Connector intercommunication = new Connector();
        // Added beside the default connector, so /acs answers on both ports, bound to the same
        // host address.
        intercommunication.setPort(Integer.getInteger("com.jaltatia.cas.intercommunication.port", 8447));
        intercommunication.setScheme("https");
        intercommunication.setSecure(true);
        intercommunication.setProperty("address", host);
        intercommunication.setProperty("SSLEnabled", "true");
        intercommunication.setProperty("keystoreFile", keyStore.getKeystoreFile());
        intercommunication.setProperty("keystorePass", keyStore.getKeystorePassword());
        intercommunication.setProperty("keystoreType", keyStore.getStoreType().name());
        tomcat.getService().addConnector(intercommunication);
        addConsole(tomcat);

        tomcat.start();
        return tomcat;
    }

    /**
     * Deploys /acs as its own context: the servlet at /* (async supported, for the resources that suspend their
     * answer), CasBasicAuthenticator with the method chain of config/acs-authmethods.properties in the install
     * directory, CasSessionManager, and a realm of the other nodes (ServerToServerRealm), the directories of the
     * stored LDAP configuration (as AuthServerMap builds them), the users file when set and the System Manager SSO
     * sessions (JAAS login configuration "CAS": the SSO token is the password); every path but the resources open
     * to all needs a signed-in user. The host pipeline gets
     * BrowserSessionIdValve, then CasSingleSignOn: the bsid valve puts the session cookies of a /bsid/&lt;id&gt;/ path on
     * the request before the single sign-on valve reads them, and the sign-in to one context (the console's) holds
     * for the other.
     */
    public static Context addAcsContext(Tomcat tomcat, Servlet servlet, String users) {
        // Added on the host rather than the context, so they also run for /admin. Calling
        // addAcsContext twice on one Tomcat would put each valve on the pipeline twice.
        tomcat.getHost().getPipeline().addValve(new BrowserSessionIdValve());
        tomcat.getHost().getPipeline().addValve(new CasSingleSignOn());
        Context context = tomcat.addContext("/acs", new File(".").getAbsolutePath());
        Tomcat.addServlet(context, "acs", servlet).setAsyncSupported(true);
        context.addServletMappingDecoded("/*", "acs");
        context.setManager(new CasSessionManager());
        CombinedRealm realm = new CombinedRealm();
        realm.addRealm(new ServerToServerRealm());
        try {
            // The map is filled from the stored LDAP configuration before getCasJNDIMap is read
            // below. A store or host lookup failure stops startup instead of starting without
            // directory users.
            AuthServerMap.getInstance().createAuthServerMap(StoresHolder.getConfigurationCache().getAuthServerConfigList());
        } catch (CommonDataStoreException | UnknownHostException e) {
            throw new IllegalStateException("Cannot read the directories of the LDAP configuration", e);
        }
        // CombinedRealm asks its realms in the order added and takes the first that authenticates:
        // the other nodes, then each directory, then the users file, then the SSO sessions.
        AuthServerMap.getInstance().getCasJNDIMap().values().forEach(directories -> directories.forEach(realm::addRealm));
        // A null or empty users value adds no file realm.
        if (users != null && !users.isEmpty()) {
            MemoryRealm memory = new MemoryRealm();
            // A relative path is resolved against the working directory at startup, not against
            // Tomcat's base directory.
            memory.setPathname(new File(users).getAbsolutePath());
            realm.addRealm(memory);
        }
        JAASRealm sso = new JAASRealm();
        sso.setAppName("CAS");
        // JAASRealm uses these class names to tell the user principal from the role principals in
        // the Subject the login module returns.
        sso.setUserClassNames("com.jaltatia.security.iam.JaltatiaPrincipal");
        sso.setRoleClassNames("com.jaltatia.cas.realm.RolePrincipal");
        realm.addRealm(sso);
        context.setRealm(realm);
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        login.setRealmName("acs");
        context.setLoginConfig(login);
        // With preemptive authentication, a request that brings credentials is signed in even on
        // the open paths, so those resources still see who calls.
        context.setPreemptiveAuthentication(true);
        // Every request signs in (those of a /bsid/<id>/ path too: the bsid valve has them skip the cached
        // sign-in), but those of the resources open to all (@PermitAll): OAuth authorize, token and code, and the
        // system properties. The resources check their roles themselves.
        SecurityConstraint signedIn = new SecurityConstraint();
        signedIn.addAuthRole(SecurityConstraint.ROLE_ALL_AUTHENTICATED_USERS);
        signedIn.setAuthConstraint(true);
        SecurityCollection all = new SecurityCollection();
        all.addPatternDecoded("/*");
        signedIn.addCollection(all);
        context.addConstraint(signedIn);
        SecurityConstraint open = new SecurityConstraint();
        SecurityCollection permitAll = new SecurityCollection();
        for (String path : new String[] { "/resources/authorize/*", "/resources/token/*", "/resources/code/*",
                "/systemproperties/*" }) {
            permitAll.addPatternDecoded(path);
        }
        open.addCollection(permitAll);
        context.addConstraint(open);
        // The valve that checks the credentials against the realm and the constraints set above.
        context.getPipeline().addValve(new CasBasicAuthenticator());
        return context;
    }

    /**
     * Deploys the admin console at /admin (the context its session manager and cookies name): the web
     * application in cas.admin.webapp, with its META-INF/context.xml, and the GWT compiler's output in
     * cas.admin.gwt.war. Not deployed when cas.admin.webapp is unset.
     */
    public static void addConsole(Tomcat tomcat) {
        String webapp = System.getProperty("cas.admin.webapp");
        if (webapp == null || webapp.isEmpty()) {
            return;
        }
        new File(tomcat.getServer().getCatalinaBase(), "conf").mkdirs(); // the authenticator writes krb5.ini there
        Context console = tomcat.addWebapp("/admin", new File(webapp).getAbsolutePath());
        ((StandardJarScanner) console.getJarScanner()).setScanClassPath(false);
        WebResourceRoot resources = new StandardRoot(console);
        // Post resources are searched after the webapp's own files, so a webapp file wins over a
        // compiled output file of the same path. With cas.admin.gwt.war unset, the webapp
        // directory is mounted a second time.
        resources.addPostResources(new DirResourceSet(resources, "/",
                new File(System.getProperty("cas.admin.gwt.war", webapp)).getAbsolutePath(), "/"));
        console.setResources(resources);
    }

    /** The working copy of the install directory: what the program writes at run time stays out of the checkout. */
    private static void copyInstallTemplate() throws IOException {
        String template = System.getProperty("acs.install.template");
        String installDir = System.getProperty("com.jaltatia.aem.install.dir");
        // Without a template or install directory nothing below runs either: no misc link, key
        // store or trust stores are made.
        if (template == null || template.isEmpty() || installDir == null) {
            return;
        }
        Path from = Paths.get(template);
        Path to = Paths.get(installDir);
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits the template root first and each directory before its contents, so
            // every target folder exists before a file is copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The root maps to the install directory itself. toString lets the two paths
                // belong to different file systems.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else if (!Files.exists(target)) { // settings the console saved there outlive a restart
                    // An existing file is never overwritten, so a changed template file does not
                    // reach an install directory that already has it.
                    Files.copy(file, target);
                }
            }
        }
        // The appliance's scripts folder <install dir>/misc (scripts.dir's default): the folder scripts.dir names.
        String scripts = System.getProperty("scripts.dir");
        // NOFOLLOW_LINKS makes a link that exists but points nowhere count as present;
        // createSymbolicLink would fail on it.
        if (scripts != null && !Files.exists(to.resolve("misc"), LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(to.resolve("misc"), Paths.get(scripts).toAbsolutePath());
        }
        // The node's key pair, made at the first start: a certificate for localhost in the container's key store
        // (cert/keystore.jks), and the trust store when its file is missing: the JDK's CA certificates and that one.
        StoreConfiguration keyStore = new TomcatKeyStoreConfiguration().getStoreConfiguration();
        String password = keyStore.getKeystorePassword();
        // Only when the key store file is missing; an existing one, with its certificate, is kept
        // across restarts.
        if (!Files.exists(Paths.get(keyStore.getKeystoreFile()))) {
            Files.createDirectories(Paths.get(keyStore.getKeystoreFile()).getParent());
            // keytool runs from the running JVM's java.home with the store type, file and password
            // of the configuration, so Tomcat and the code below can open the result; its output
            // is discarded.
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype",
                    keyStore.getStoreType().name(), "-keystore", keyStore.getKeystoreFile(), "-storepass", password,
                    "-keypass", password).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try {
                // Waited for so that the file exists before the trust store step below reads it.
                keytool.waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        // Built only when javax.net.ssl.trustStore is set and its file is missing; a present file
        // is left as it is.
        if (trustStore != null && !Files.exists(Paths.get(trustStore))) {
            String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
            if (trustStorePassword == null) {
                throw new IOException("javax.net.ssl.trustStorePassword is needed to make the trust store " + trustStore);
            }
            try (InputStream keys = Files.newInputStream(Paths.get(keyStore.getKeystoreFile()));
                    InputStream jdk = Files.newInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts"));
                    OutputStream out = Files.newOutputStream(Paths.get(trustStore))) {
                KeyStore node = KeyStore.getInstance(keyStore.getStoreType().name());
                node.load(keys, password.toCharArray());
                KeyStore trusted = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "JKS"));
                trusted.load(jdk, null);
                // The alias is the one keytool was given above, so the trust store holds the
                // node's own certificate next to the JDK CAs.
                trusted.setCertificateEntry("localhost", node.getCertificate("localhost"));
                // Saved with javax.net.ssl.trustStorePassword, the password the JVM uses to open
                // it.
                trusted.store(out, trustStorePassword.toCharArray());
            } catch (GeneralSecurityException e) {
                throw new IOException("Cannot make the trust store " + trustStore, e);
            }
        }
        // The node's public CA trust store (cert/publicCA-ts.<type>): on this machine, a copy of the JVM trust store,
        // named by the JVM trust store's type (the certificate revocation audit reads it so) and by the server
        // authentication key store's type (the node-to-node client reads it so).
        for (String type : new String[] { System.getProperty("javax.net.ssl.trustStoreType"),
                System.getProperty("com.jaltatia.aem.serverAuth.keyStoreType", "JKS") }) {
            Path publicCa = to.resolve("cert").resolve("publicCA-ts." + type);
            // Each copy is made only when its file is missing. When both types are the same, e.g.
            // JKS, the second pass finds cert/publicCA-ts.JKS and skips it.
            if (trustStore != null && !Files.exists(publicCa)) {
                Files.createDirectories(publicCa.getParent());
                Files.copy(Paths.get(trustStore), publicCa);
            }
        }
    }
}
