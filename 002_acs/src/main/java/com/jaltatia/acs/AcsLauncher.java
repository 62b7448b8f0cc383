package com.jaltatia.acs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Starts the program: an embedded Tomcat 9 whose Jersey servlet serves {@link ACSApplication} at /acs.
 * Settings (system properties): acs.http.host (127.0.0.1), acs.http.port (8080), acs.users (a Tomcat users
 * file giving the roles the resources allow; BASIC authentication when it is set), acs.install.template (a
 * directory copied into com.jaltatia.aem.install.dir before the application starts).
 */
public final class AcsLauncher {

    private AcsLauncher() {
    }

    public static void main(String[] args) throws Exception {
        start(System.getProperty("acs.http.host", "127.0.0.1"), Integer.getInteger("acs.http.port", 8080),
                System.getProperty("acs.users")).getServer().await();
    }

    /** Copies the install template, then starts Tomcat with the /acs application (port 0: a free port). */
    public static Tomcat start(String host, int port, String users) throws IOException, LifecycleException {
        copyInstallTemplate();
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("acs-tomcat").toString());
        tomcat.setHostname(host);
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", host);

        Context context = tomcat.addContext("", new File(".").getAbsolutePath());
        if (users != null && !users.isEmpty()) {
            MemoryRealm realm = new MemoryRealm();
            realm.setPathname(new File(users).getAbsolutePath());
            context.setRealm(realm);
            LoginConfig login = new LoginConfig();
            login.setAuthMethod("BASIC");
            login.setRealmName("acs");
            context.setLoginConfig(login);
            context.setPreemptiveAuthentication(true);
            context.getPipeline().addValve(new BasicAuthenticator());
        }
        Tomcat.addServlet(context, "acs", new ServletContainer(new ACSApplication()));
        context.addServletMappingDecoded("/acs/*", "acs");

        tomcat.start();
        return tomcat;
    }

    /** The working copy of the install directory: what the program writes at run time stays out of the checkout. */
    private static void copyInstallTemplate() throws IOException {
        String template = System.getProperty("acs.install.template");
        String installDir = System.getProperty("com.jaltatia.aem.install.dir");
        if (template == null || template.isEmpty() || installDir == null) {
            return;
        }
        Path from = Paths.get(template);
        Path to = Paths.get(installDir);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
