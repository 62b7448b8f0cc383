/*
 * Deploys the compiled console into an embedded Tomcat on loopback once for the whole class, and
 * skips every test when the compiled output is absent. The tests call the console's GWT-RPC
 * services with hand-built request bodies over HTTP Basic authentication, plus a few plain
 * servlets and one headless-browser session. rpc picks the serialization policy that deployConsole
 * found for each service, and open adds the credentials. Most tests read a setting first, change
 * it, and put the old value back in a finally block, because the stores and system properties are
 * shared with later tests.
 */
package com.jaltatia.cas.oamp.server.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datastax.driver.core.Row;
import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.DefaultCredentialsProvider;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.jaltatia.acs.AcsLauncher;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.LoggerConstants.LogLevel;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.oamp.common.dto.LdapSettingsDto;
import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.server.services.MBeanServiceHandler;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console web application as its web.xml and context.xml join it (CasBasicAuthenticator,
 * LocalAuthenticationRealm over the SSH server of ssh/start.sh, the RPC servlets under casadmin/),
 * logged in as the local console user acsadmin (group casadmin, mapped to ADMIN): one job of each
 * screen group that has no test of its own.
 */
public class ConsoleScreensTest {
    /**
     * Service interface names as they go into the RPC string table.
     */
    private static final String CAS = "com.jaltatia.cas.oamp.client.requests.CasService";
    private static final String LDAP = "com.jaltatia.cas.oamp.client.requests.LdapService";
    /**
     * Enum types as the serialized call names them, including the suffix after the slash, which is
     * used as it stands.
     */
    private static final String BUNDLE = "com.jaltatia.cas.common.LoggerConstants$BundleName/1395588899";
    private static final String LEVEL = "com.jaltatia.cas.common.LoggerConstants$LogLevel/1689781395";
    /**
     * User and password in the user:password form that open encodes for Basic authentication.
     */
    private static final String ADMIN = "acsadmin:change-me";

    /**
     * Set once by deployConsole and shared by all tests.
     */
    private static org.apache.catalina.startup.Tomcat tomcat;
    private static String base;
    /**
     * Maps a short service key ("cas", "ldapservice", or a file name) to the name of that
     * service's policy file without its extension.
     */
    private static final Map<String, String> POLICIES = new HashMap<>();

    @BeforeClass
    public static void deployConsole() throws Exception {
        // The compiled console directory comes from the property if it is set. Otherwise it is
        // casadmin-war beside the directory the test classes were loaded from.
        File war = new File(System.getProperty("cas.admin.gwt.war", new File(ConsoleScreensTest.class
                .getProtectionDomain().getCodeSource().getLocation().toURI()).getParent() + "/casadmin-war"));
        // A failed assumption in @BeforeClass marks every test of the class as skipped rather than
        // failed.
        Assume.assumeTrue("no GWT output in " + war, new File(war, "casadmin/casadmin.nocache.js").isFile());
        // each service's serialization policy, as the compiled client names it
        for (File policy : new File(war, "casadmin").listFiles((d, n) -> n.endsWith(".gwt.rpc"))) {
            String text = new String(Files.readAllBytes(policy.toPath()), StandardCharsets.UTF_8);
            // A policy that mentions the bundle enum belongs to the CAS service, and one that
            // mentions LdapSettingsDto belongs to the LDAP service. A file matching both is keyed
            // "cas". Any other file is keyed by its own name.
            POLICIES.put(text.contains("LoggerConstants$BundleName") ? "cas"
                    : text.contains("LdapSettingsDto") ? "ldapservice" : policy.getName(), policy.getName().replace(".gwt.rpc", ""));
        }
        File install = Files.createTempDirectory("hi-install").toFile();
        new File(install, "config").mkdirs();
        // The relative path resolves against the working directory, so the tests must run from the
        // repository root.
        Files.copy(Paths.get("002_acs/src/main/resources/acs-install/config/admin-authmethods.properties"),
                install.toPath().resolve("config/admin-authmethods.properties"));
        // Kept so that the finally block below can put the outer value back.
        String savedInstall = System.getProperty("com.jaltatia.aem.install.dir");
        System.setProperty("com.jaltatia.aem.install.dir", install.getPath());
        System.setProperty("com.jaltatia.cas.access.groups.admin", "casadmin");
        // the program's intercommunication port, and this console's own cluster entry beside other runs on the machine
        try (ServerSocket free = new ServerSocket(0)) {
            // The socket is closed again as the try block ends. Only the free port number it found
            // is kept.
            System.setProperty("com.jaltatia.cas.intercommunication.port", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("com.jaltatia.cas.oamp.server.uuid", "ConsoleScreensTest");
        System.setProperty("scripts.dir", "stubs/scripts"); // the console's script stand-ins, named when its servlets load
        System.setProperty("executables.dir", "stubs/scripts");
        System.setProperty("com.jaltatia.cas.cluster.singleton.tokenTTL", "2"); // the console claims the singleton within a second
        // Only store passwords that are still unset are filled in, so values set outside the test
        // win.
        for (String key : new String[] { "javax.net.ssl.trustStorePassword", "javax.net.ssl.keyStorePassword",
                "com.jaltatia.aem.serverAuth.keyStorePassword" }) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, "changeit");
            }
        }
        tomcat = new org.apache.catalina.startup.Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("hi-console").toString());
        tomcat.setHostname("127.0.0.1");
        // Port 0 lets Tomcat bind any free port. The port actually bound is read back below to
        // build base.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        System.setProperty("cas.admin.webapp", "021_cas/src/main/webapp");
        System.setProperty("cas.admin.gwt.war", war.getPath());
        // Adds the console web application to this Tomcat. It reads the system properties set
        // above.
        AcsLauncher.addConsole(tomcat);
        try {
            tomcat.start();
        } finally {
            // The install directory is restored whether start returns or throws, so later tests
            // see the outer value.
            if (savedInstall == null) {
                System.clearProperty("com.jaltatia.aem.install.dir");
            } else {
                System.setProperty("com.jaltatia.aem.install.dir", savedInstall);
            }
        }
        // Every request path in this class is resolved against this base.
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/admin/";
    }

    @AfterClass
    public static void undeployConsole() throws Exception {
        // Stop comes before destroy, as Tomcat's lifecycle requires.
        tomcat.stop();
        tomcat.destroy();
    }

    /**
     * A null user sends no Authorization header, which is how the login test gets its first 401.
     * Nothing is sent until the caller reads the response or writes a body.
     */
    private static HttpURLConnection open(String path, String user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (user != null) {
            c.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        // For status 400 and above, HttpURLConnection throws from getInputStream, so the body is
        // taken from the error stream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the whole body one token, and an empty body gives "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** A GWT-RPC call as acsadmin: strings 5.. follow the method name; params is the payload after the header. */
    private static String rpc(String path, String service, String method, String params, String... strings)
            throws Exception {
        // String table entries 1 to 4 are the module base, the policy name, the service interface
        // and the method. The extra strings follow as entries 5 onward.
        StringBuilder table = new StringBuilder(base + "casadmin/|" + POLICIES.get(path) + "|" + service + "|" + method + "|");
        for (String s : strings) {
            table.append(s).append('|');
        }
        HttpURLConnection c = open("casadmin/" + path, ADMIN);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        // The permutation header carries the same policy name as the string table.
        c.setRequestProperty("X-GWT-Permutation", POLICIES.get(path));
        c.setRequestProperty("X-GWT-Module-Base", base + "casadmin/");
        try (OutputStream out = c.getOutputStream()) {
            // The count is the four fixed entries plus the extras. For getClientCertPolicy with no
            // extras, the body is 7|0|4|, then the four entries, then 1|2|3|4|0|, where the final
            // 0 means no parameters.
            out.write(("7|0|" + (4 + strings.length) + "|" + table + "1|2|3|4|" + params).getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    @Test
    public void loginChecksTheLinuxPasswordAndMapsTheGroupToItsRole() throws Exception {
        // Without credentials the console answers 401.
        assertEquals(401, open("", null).getResponseCode());
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        // The stored counter is read first so that the finally block can put it back for later
        // tests.
        int failed = store.getFailedLoginAttempts("acsadmin");
        try {
            // the login error page records the failed attempt that the header shows at the next login
            assertEquals(401, open("", "acsadmin:wrong-password").getResponseCode());
            // One failed login raises the counter by exactly one.
            assertEquals(failed + 1, store.getFailedLoginAttempts("acsadmin"));
        } finally {
            store.saveNumberOfFailedLoginAttempts("acsadmin", failed);
        }
        HttpURLConnection settings = open("hostPageSettings.js", ADMIN);
        assertEquals(200, settings.getResponseCode());
        // The host page script names the role that the console user's group maps to.
        assertTrue(read(settings).contains("var casUserRole = \"ADMIN\";"));
    }

    @Test
    public void clientCertificatePolicyIsSavedAndShown() throws Exception {
        // The current policy, kept to be restored afterwards.
        String before = rpc("cas", CAS, "getClientCertPolicy", "0|");
        // The regex unwraps the response to its one string: //OK[1,["X"],0,7] becomes X. The OAMP
        // policy is sent back unchanged with each save.
        String oamp = rpc("cas", CAS, "getOampCertPolicy", "0|").replaceAll("(?s)//OK\\[1,\\[\"(.*)\"\\],0,7\\]", "$1");
        // "2|5|5|6|7|" means two parameters, both of type entry 5 (String), with values at entries
        // 6 ("REQUIRED") and 7 (the OAMP policy).
        String saved = rpc("cas", CAS, "saveClientCertPolicySettings", "2|5|5|6|7|",
                "java.lang.String/2004016611", "REQUIRED", oamp);
        try {
            assertTrue(saved, saved.startsWith("//OK"));
            // The saved value is read back as the first string of the response's table.
            assertEquals("//OK[1,[\"REQUIRED\"],0,7]", rpc("cas", CAS, "getClientCertPolicy", "0|"));
        } finally {
            // Restores the old client policy, unwrapped the same way.
            rpc("cas", CAS, "saveClientCertPolicySettings", "2|5|5|6|7|", "java.lang.String/2004016611",
                    before.replaceAll("(?s)//OK\\[1,\\[\"(.*)\"\\],0,7\\]", "$1"), oamp);
        }
    }

    @Test
    public void certificateIdentityValidationCanBeTurnedOff() throws Exception {
        String before = rpc("cas", CAS, "isCertIdentityValidationDisabled", "0|");
        try {
            // "1|5|1|" means one parameter of type entry 5 ("Z", boolean) with the value 1, that
            // is true.
            assertTrue(rpc("cas", CAS, "setCertIdentityValidation", "1|5|1|", "Z").startsWith("//OK"));
            assertTrue(rpc("cas", CAS, "isCertIdentityValidationDisabled", "0|").startsWith("//OK[1,1,"));
        } finally {
            // A response starting "//OK[1," is read as the old value true and sent back as 1,
            // otherwise 0.
            rpc("cas", CAS, "setCertIdentityValidation", "1|5|" + (before.startsWith("//OK[1,") ? 1 : 0) + "|", "Z");
        }
    }

    @Test
    public void logLevelSetOnTheConsoleChangesTheCasLoggers() throws Exception {
        // "1|5|5|1|" means one parameter of type entry 5 whose value is an enum of class entry 5
        // with ordinal 1.
        String before = rpc("cas", CAS, "getLoggingLevel", "1|5|5|1|", BUNDLE);
        assertTrue(before, before.startsWith("//OK["));
        // The stored row is read before any change. one() yields null when no row exists, which
        // the finally block keeps as an absent level.
        Row stored = new SessionFactory(Constants.KEY_SPACE).getSession().execute("SELECT value FROM "
                + Constants.KEY_SPACE + "." + ConfigurationStore.TABLE + " WHERE name = ?", "logLevel.CAS").one();
        try {
            // CAS bundle (ordinal 1) to FINE (ordinal 3), shown as FINE and applied to the Log4j loggers of the bundle
            assertTrue(rpc("cas", CAS, "setLoggingLevel", "2|5|6|5|1|6|3|", BUNDLE, LEVEL).startsWith("//OK"));
            // A response starting with 3 is the FINE ordinal that was set.
            assertTrue(rpc("cas", CAS, "getLoggingLevel", "1|5|5|1|", BUNDLE).startsWith("//OK[3,1,"));
            // The change has to reach the Log4j logger of the package, not only the stored
            // setting.
            assertEquals("FINE", LogManager.getLogger("com.jaltatia.cas").getLevel().name());
        } finally {
            // The regex keeps the first number of the old response, the old level's ordinal. For
            // example, "//OK[3,1,..." gives 3.
            rpc("cas", CAS, "setLoggingLevel", "2|5|6|5|1|6|" + before.replaceAll("(?s)//OK\\[(\\d+),.*", "$1") + "|",
                    BUNDLE, LEVEL);
            // the stored level as it was (absent stays absent): the program started later applies it
            StoresHolder.getConfigurationStore().saveDebugSettings(
                    new LoggerInfo("CAS", stored == null ? null : LogLevel.valueOf(stored.getString(0))));
        }
    }

    @Test
    public void forceUserSyncAndItsStopReachTheProgram() throws Exception {
        // the program beside the console, as the exec start sets it up; its trust store is made at its start
        String install = Files.createTempDirectory("hi-acs-install").toString();
        String[][] settings = { { "acs.install.template", "002_acs/src/main/resources/acs-install" },
                { "com.jaltatia.aem.install.dir", install }, { "jaltatia.base.dir", install },
                { "com.jaltatia.cas.config.dir", install + "/config" }, { "com.jaltatia.cas.log.dir", install + "/logs" },
                { "com.jaltatia.acs.iview.index.dir", install + "/iview-index" }, { "com.jaltatia.aads.localCassandra.enabled", "true" },
                { "application.name", "Jaltatia Aura Device Services" }, { "scripts.dir", "stubs/scripts" },
                { "executables.dir", "stubs/scripts" }, { "javax.net.ssl.trustStore", install + "/cert/ssl-ts.jks" },
                { "javax.net.ssl.trustStoreType", "jks" }, { "cas.admin.webapp", "" },
                { "com.jaltatia.cas.spaces.emaildomains", "127.0.0.1:52235" } };
        Map<String, String> saved = new HashMap<>();
        // Each old value is kept, null included, so that the finally block can restore or clear it
        // exactly.
        for (String[] setting : settings) {
            saved.put(setting[0], System.getProperty(setting[0]));
            System.setProperty(setting[0], setting[1]);
        }
        // Starts the program on loopback with port 0, so it binds any free port. The last argument
        // is passed as null.
        org.apache.catalina.startup.Tomcat program = AcsLauncher.start("127.0.0.1", 0, null);
        try {
            // false: the sync was started, not already running
            assertEquals("//OK[0,1,[\"java.lang.Boolean/476441737\"],0,7]", rpc("ldapservice", LDAP, "setldapSyncForceUpdate", "0|"));
            // The stop call returns an empty string table and no value.
            assertEquals("//OK[[],0,7]", rpc("ldapservice", LDAP, "setldapSyncForceStop", "0|"));
        } finally {
            program.stop();
            program.destroy();
            // the stopped program's application controller stays registered, and the console's start-up timer would set
            // the stored log levels at its next run, over what a later test sets
            ObjectName controller = new ObjectName(MBeanServiceHandler.APPLICATION_CONTROLLER);
            // Unregistered only when present, because unregisterMBean throws for a name that is
            // not registered.
            if (ManagementFactory.getPlatformMBeanServer().isRegistered(controller)) {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(controller);
            }
            // Properties that were unset before are cleared rather than set to null.
            saved.forEach((key, value) -> {
                if (value == null) {
                    System.clearProperty(key);
                } else {
                    System.setProperty(key, value);
                }
            });
        }
    }

    /** A directory saved as the LDAP screen saves one (the slapd's people branch, its role groups) is listed and opens, with its type's attribute mappings. */
    @Test
    public void ldapScreenListsAndOpensADirectoryWithoutItsBindPassword() throws Exception {
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        // The directory settings row is kept and written back in the finally block.
        DirectoryConfig row = store.getDirectoryConfig();
        LdapSettingsDto settings = new LdapSettingsDto();
        settings.setSelectedDirName("OpenLDAP");
        settings.setSelectedDirProvenance("9");
        settings.setAddress("127.0.0.1");
        // Everything up to the last colon is removed from the URL, so a URL ending in ":389" gives
        // "389".
        settings.setPort(LdapTestDirectory.URL.replaceAll(".*:", ""));
        settings.setBindDN("cn=admin,dc=acs,dc=test");
        settings.setBindCredential("secret");
        settings.setBaseCtxDN("ou=people,dc=acs,dc=test");
        settings.setUidAttributeID("uid");
        settings.setAuthDirectory(true);
        settings.setRoleFilter("(|(member={0})(uniqueMember={0}))");
        settings.setRolesCtxDN("ou=groups,dc=acs,dc=test");
        settings.setRoleAttributeID("memberOf");
        settings.setAdminRole("leads");
        String dirId = null;
        try {
            new LdapConfig(store).saveLdapConfiguration(settings, "acsadmin");
            // The saved configuration is found by its base DN. The last match wins, and dirId
            // stays null if nothing matches.
            for (ServerConfigParams saved : store.getAllServerConfigurations()) {
                dirId = "ou=people,dc=acs,dc=test".equals(saved.getBaseCtxDN()) ? saved.getServerId() : dirId;
            }
            String all = rpc("ldapservice", LDAP, "getAllServerConfiguration", "0|");
            assertTrue(all, all.startsWith("//OK") && all.contains(dirId) && all.contains("ou\\u003Dpeople,dc\\u003Dacs,dc\\u003Dtest"));
            assertFalse(all, all.contains("\"secret\""));
            // "2|5|6|7|1|" means a String parameter (entry 5) and a boolean parameter (entry 6),
            // with the values dirId (entry 7) and 1 (true).
            String opened = rpc("ldapservice", LDAP, "getDirectoryConfigParameters", "2|5|6|7|1|", "java.lang.String/2004016611", "Z", dirId);
            assertTrue(opened, opened.startsWith("//OK") && opened.contains("\"leads\"") && !opened.contains("\"secret\""));
            // The directory type's default mappings are stored with the directory, EmailAddress
            // among them.
            assertEquals("mail", store.getLdapAttrMappingStore().getAttribute(dirId, "EmailAddress").getAttrValue());
        } finally {
            // String.valueOf turns a dirId that was never found into "null" instead of passing
            // null into the cleanup calls.
            store.removeServerConfiguration(String.valueOf(dirId));
            store.getLdapAttrMappingStore().deleteAllAttributes(String.valueOf(dirId));
            store.saveDirectoryConfig(row);
        }
    }

    /** Deleting a directory whose stored configuration the datastore cannot read fails on the LDAP screen instead of passing as deleted. */
    @Test
    public void ldapDeleteThatFailsInTheDatastoreIsReportedAsAFailure() throws Exception {
        // Writes a configuration row under the name "unreadable" whose value the store cannot
        // parse.
        new SessionFactory(Constants.KEY_SPACE).getSession().execute("INSERT INTO " + Constants.KEY_SPACE + "."
                + ConfigurationStore.TABLE + " (name, value) VALUES (?, ?)", "serverConfiguration.unreadable", "{");
        try {
            // One String parameter whose value is "unreadable".
            String deleted = rpc("ldapservice", LDAP, "deleteServerDetails", "1|5|6|", "java.lang.String/2004016611", "unreadable");
            assertFalse(deleted, deleted.startsWith("//OK"));
        } finally {
            StoresHolder.getConfigurationStore().removeServerConfiguration("unreadable");
        }
    }

    /** Logging management on AADS: logs collected, their personal data masked by the anonymize step, then downloaded. */
    @Test
    public void collectedLogsAreAnonymizedBeforeTheirDownload() throws Exception {
        // The collected logs come from this directory, which holds one security log containing an
        // address.
        File logs = new File(Files.createTempDirectory("hi-logs").toFile(), "logs");
        logs.mkdir();
        Files.write(new File(logs, "security.log").toPath(), "Failed admin login: Erin.Example@acs.test:127.0.0.1\n".getBytes());
        PersonalInformationStoreImpl personal = new PersonalInformationStoreImpl(new SessionFactory("cas_common_data"));
        // The address is registered as personal data, so anonymization has something to replace.
        // The -1L argument is passed as it stands.
        PersonalInformationDetails erin = new PersonalInformationDetails("uid=erin,ou=people,dc=acs,dc=test", "LDAP", "erin.example@acs.test");
        erin.addPersonalAttribute("erin.example@acs.test");
        personal.savePersonalInformationAttributes(Collections.singletonList(erin), -1L);
        String before = rpc("cas", CAS, "isLogAnonymizationEnabled", "0|");
        // Points log collection at the directory above, for this test only.
        System.setProperty("com.jaltatia.cas.log.dir", logs.getPath());
        try {
            // One Boolean parameter whose value is 1, that is true.
            rpc("cas", CAS, "setLogAnonymization", "1|5|5|1|", "java.lang.Boolean/476441737");
            String collected = rpc("cas", CAS, "collectLogs", "2|5|5|6|0|", "java.lang.String/2004016611", "127.0.0.1");
            assertTrue(collected, collected.startsWith("//OK[1,[\"success,127.0.0.1,"));
            // The greedy match keeps the last "/name" that ends at a quote, the archive's file
            // name with its slash.
            String archive = collected.replaceAll("(?s).*(/[^/\"]+)\".*", "$1");
            assertEquals("anonymization_successful", read(open("casadmin/anonymize?logfile=" + archive, ADMIN)));
            // The download is a zip whose first entry must be the security log.
            try (ZipInputStream zip = new ZipInputStream(open("casadmin/fileDownload?" + archive, ADMIN).getInputStream())) {
                ZipEntry entry = zip.getNextEntry();
                assertEquals("security.log", entry.getName());
                String log = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                // The address is replaced, the IP address after it is kept, and no form of the
                // name is left.
                assertTrue(log, log.endsWith(" [anonymized]:127.0.0.1\n") && !log.toLowerCase().contains("erin"));
            }
        } finally {
            System.clearProperty("com.jaltatia.cas.log.dir");
            // The flag is read as true when the old response starts with "//OK[1,1,".
            rpc("cas", CAS, "setLogAnonymization", "1|5|5|" + (before.startsWith("//OK[1,1,") ? 1 : 0) + "|", "java.lang.Boolean/476441737");
            personal.deletePersonalInformationOnSourceKey(erin.getSourceKey(), "LDAP");
            personal.deletePersonalInformationFromMappingTable(erin.getEmail(), erin.getSourceKey());
        }
    }

    /** The compiled console in a browser: it opens on this node's cluster status, then shows the LDAP screen. */
    @Test
    public void adminLogsInAndOpensTheConsoleScreens() throws Exception {
        // An HtmlUnit browser that emulates Firefox. Script errors do not throw, and CSS is
        // skipped.
        try (WebClient browser = new WebClient(BrowserVersion.FIREFOX)) {
            browser.getOptions().setThrowExceptionOnScriptError(false);
            browser.getOptions().setCssEnabled(false);
            ((DefaultCredentialsProvider) browser.getCredentialsProvider()).addCredentials("acsadmin", "change-me");

            HtmlPage page = browser.getPage(base);
            // Waits up to ten seconds for the console's background scripts to finish.
            browser.waitForBackgroundJavaScript(10000);
            String text = page.asNormalizedText();
            assertTrue(text, text.contains("acsadmin") && text.contains("Seed node"));

            // Only the hash changes, so the text is read from the top window's current page.
            browser.getPage(base + "#LDAP_Configuration");
            browser.waitForBackgroundJavaScript(10000);
            text = ((HtmlPage) browser.getTopLevelWindows().get(0).getEnclosedPage()).asNormalizedText();
            assertTrue(text, text.contains("User synchronization") && text.contains("Force update"));
        }
    }
}
