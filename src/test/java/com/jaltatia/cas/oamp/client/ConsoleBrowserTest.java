package com.jaltatia.cas.oamp.client;

import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.DefaultCredentialsProvider;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.jaltatia.acs.AcsLauncher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.catalina.startup.Tomcat;
import org.junit.Assume;
import org.junit.Test;

/**
 * The compiled console in a browser (HtmlUnit): the local console user acsadmin (ssh/start.sh) logs in
 * through LocalAuthenticationRealm, and the console opens on the cluster status of this node and
 * then shows the LDAP screen with the directories of the configuration store.
 */
public class ConsoleBrowserTest {

    @Test
    public void adminLogsInAndOpensTheConsoleScreens() throws Exception {
        File war = new File(System.getProperty("cas.admin.gwt.war", new File(ConsoleBrowserTest.class
                .getProtectionDomain().getCodeSource().getLocation().toURI()).getParent() + "/casadmin-war"));
        Assume.assumeTrue("no GWT output in " + war, new File(war, "casadmin/casadmin.nocache.js").isFile());
        File install = Files.createTempDirectory("hi-browser").toFile();
        new File(install, "config").mkdirs();
        Files.copy(Paths.get("002_acs/src/main/resources/acs-install/config/admin-authmethods.properties"),
                install.toPath().resolve("config/admin-authmethods.properties"));
        String savedInstall = System.getProperty("com.jaltatia.aem.install.dir");
        System.setProperty("com.jaltatia.aem.install.dir", install.getPath());
        System.setProperty("com.jaltatia.cas.access.groups.admin", "casadmin");
        for (String key : new String[] { "javax.net.ssl.trustStorePassword", "javax.net.ssl.keyStorePassword",
                "com.jaltatia.aem.serverAuth.keyStorePassword" }) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, "changeit");
            }
        }
        System.setProperty("cas.admin.webapp", "021_cas/src/main/webapp");
        System.setProperty("cas.admin.gwt.war", war.getPath());
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(install.getPath());
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        AcsLauncher.addConsole(tomcat);
        try (WebClient browser = new WebClient(BrowserVersion.FIREFOX)) {
            tomcat.start();
            restore(savedInstall);
            browser.getOptions().setThrowExceptionOnScriptError(false);
            browser.getOptions().setCssEnabled(false);
            ((DefaultCredentialsProvider) browser.getCredentialsProvider()).addCredentials("acsadmin", "change-me");
            String console = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/admin/";

            HtmlPage page = browser.getPage(console);
            browser.waitForBackgroundJavaScript(10000);
            String text = page.asNormalizedText();
            assertTrue(text, text.contains("acsadmin") && text.contains("Seed node"));

            page = browser.getPage(console + "#LDAP_Configuration");
            browser.waitForBackgroundJavaScript(10000);
            text = ((HtmlPage) browser.getTopLevelWindows().get(0).getEnclosedPage()).asNormalizedText();
            assertTrue(text, text.contains("User synchronization") && text.contains("Force update"));
        } finally {
            restore(savedInstall);
            tomcat.stop();
            tomcat.destroy();
        }
    }

    private static void restore(String savedInstall) {
        if (savedInstall == null) {
            System.clearProperty("com.jaltatia.aem.install.dir");
        } else {
            System.setProperty("com.jaltatia.aem.install.dir", savedInstall);
        }
    }
}
