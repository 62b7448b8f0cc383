/*
 * Covers two audits over appcast items stored through ClientDeploymentDAOImpl and a temporary web
 * deployment directory. setUp applies the schema, points WEBDEPLOYMENT_DIR_PROPERTY at the temp
 * directory and saves a Windows, a macOS and a macOS fresh item under one appcast type. tearDown
 * deletes those items and restores the property. One test parses the feeds SparkleAppcastFeedAudit
 * writes under appcast/. The other backdates files in the upload directory and checks which of
 * them AppcastInstallerFilesCleaningAudit removes.
 */
package com.jaltatia.acs.services.webdeployment.core.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.datalayer.dao.impl.ClientDeploymentDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.WebDeploymentDatastore;
import com.jaltatia.acs.enums.AppcastType;
import com.jaltatia.acs.enums.SparkleOS;
import com.jaltatia.acs.services.webdeployment.core.WebDeploymentFileSaverService;
import com.jaltatia.acs.services.webdeployment.core.WebdeploymentBootStrap;
import com.jaltatia.acs.webdeployment.data.Enclosure;
import com.jaltatia.acs.webdeployment.data.Item;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.SchemaUpgrader;

/** The appcast audits over the stored appcast items (Cassandra) and the web deployment directory. */
public class AppcastAuditsTest {

    /**
     * All items are saved and deleted under this type, and the feed file names asserted below come
     * from it.
     */
    private static final AppcastType TYPE = AppcastType.JALTATIA_COMMUNICATOR_CLIENT;
    /**
     * JUnit makes a new instance for each test method, so every test gets its own UUID in titles,
     * URLs and file names.
     */
    private final String run = UUID.randomUUID().toString();
    private ClientDeploymentDAOImpl clientDeploymentDAO;
    private File work;
    private String previousDir;
    private Item windows;
    private Item mac;
    private Item macFresh;

    @Before
    public void setUp() throws Exception {
        SchemaUpgrader.applyAll(new SessionFactory());
        clientDeploymentDAO = (ClientDeploymentDAOImpl) WebdeploymentBootStrap.getBean("ClientDeploymentDAOImpl");
        work = Files.createTempDirectory("appcast").toFile();
        // System.setProperty returns the value it replaced, which tearDown restores or clears when
        // it was null.
        previousDir = System.setProperty(WebDeploymentFileSaverService.WEBDEPLOYMENT_DIR_PROPERTY, work.getPath());
        // The three items share pubDate and version and differ only in OS and URL. The fresh item
        // is there to show it gets no feed.
        windows = item("1700000000000", "10.1", SparkleOS.WINDOWS, "https://acs.test/installers/win-" + run + ".msi");
        mac = item("1700000000000", "10.1", SparkleOS.MAC_OS, "https://acs.test/installers/mac-" + run + ".zip");
        macFresh = item("1700000000000", "10.1", SparkleOS.MAC_OS_FRESH, "https://acs.test/installers/fresh-" + run + ".pkg");
        clientDeploymentDAO.saveAppcastData(Arrays.asList(windows, mac, macFresh), TYPE);
    }

    @After
    public void tearDown() throws Exception {
        clientDeploymentDAO.deleteAppcastData(windows, TYPE);
        clientDeploymentDAO.deleteAppcastData(mac, TYPE);
        clientDeploymentDAO.deleteAppcastData(macFresh, TYPE);
        if (previousDir == null) {
            System.clearProperty(WebDeploymentFileSaverService.WEBDEPLOYMENT_DIR_PROPERTY);
        } else {
            System.setProperty(WebDeploymentFileSaverService.WEBDEPLOYMENT_DIR_PROPERTY, previousDir);
        }
    }

    @Test
    public void feedAuditWritesOneSparkleFeedPerOperatingSystemWithoutFreshInstallPackages() throws Exception {
        // The audit reads the directory property set in setUp, so its feeds land under the temp
        // directory.
        new SparkleAppcastFeedAudit(new AuditManager()).runAudit();

        Document feed = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(work, "appcast/jaltatia_communicator_client-windows.xml"));
        // Looking the enclosure up by URL keeps the check independent of item order and of any
        // other items stored under the type.
        Element enclosure = enclosureWithUrl(feed, windows.getEnclosure().getUrl());
        assertEquals("10.1", enclosure.getAttribute("sparkle:version"));
        assertEquals("windows", enclosure.getAttribute("sparkle:os"));
        // The pubDate element sits beside the enclosure in the same item, and the stored value
        // comes out as the GMT date text asserted here.
        assertEquals("Tue, 14 Nov 2023 22:13:20 GMT",
                ((Element) enclosure.getParentNode()).getElementsByTagName("pubDate").item(0).getTextContent());
        assertTrue(new File(work, "appcast/jaltatia_communicator_client-macos.xml").isFile());
        // MAC_OS_FRESH items produce no feed file at all.
        assertFalse(new File(work, "appcast/jaltatia_communicator_client-macos-fresh.xml").exists());
    }

    @Test
    public void cleaningAuditDeletesOnlyOldInstallerFilesNoItemRefersTo() throws Exception {
        SessionFactory sessionFactory = new SessionFactory();
        WebDeploymentDatastore datastore = new WebDeploymentDatastore(sessionFactory);
        WebDeploymentFileSaverService fileSaverService = new WebDeploymentFileSaverService(new ACSPerfPeg(), null, null,
                datastore, clientDeploymentDAO);
        // The name matches the last path segment of the Windows item's URL, so the file counts as
        // referenced although it is two hours old.
        File referenced = file(fileSaverService, "win-" + run + ".msi", 2);
        File stale = file(fileSaverService, "old-" + run + ".msi", 2);
        // A zero-hour age keeps this file newer than whatever age limit the audit uses; the stale
        // file differs from it only in age and reference.
        File fresh = file(fileSaverService, "new-" + run + ".msi", 0);
        // The stale file is also recorded in the datastore, so the last assertion can show that
        // its record is removed along with the file.
        datastore.saveFile(stale.getName(), 1, "9.0", "windows");

        new AppcastInstallerFilesCleaningAudit("AppcastInstallerFilesCleaningAudit", new AuditManager(), fileSaverService)
                .runAudit();

        assertTrue(referenced.exists());
        assertTrue(fresh.exists());
        assertFalse(stale.exists());
        assertFalse(datastore.findAllFilenames().contains(stale.getName()));
    }

    /**
     * Writes a one-byte file and backdates its modification time by hoursOld. setLastModified is
     * asserted because it returns false when the filesystem refuses, and the age checks would then
     * mean nothing.
     */
    private static File file(WebDeploymentFileSaverService service, String name, int hoursOld) throws Exception {
        File file = new File(service.getUploadDir(), name);
        Files.write(file.toPath(), new byte[] { 1 });
        assertTrue(file.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursOld)));
        return file;
    }

    private static Element enclosureWithUrl(Document feed, String url) {
        NodeList enclosures = feed.getElementsByTagName("enclosure");
        for (int i = 0; i < enclosures.getLength(); i++) {
            Element enclosure = (Element) enclosures.item(i);
            if (url.equals(enclosure.getAttribute("url"))) {
                return enclosure;
            }
        }
        // Fails the test with the missing URL instead of returning null to the caller.
        throw new AssertionError("no enclosure for " + url);
    }

    /**
     * The title and description carry the run id. The enclosure length is fixed at "1", since only
     * URL, OS and version are checked.
     */
    private Item item(String pubDate, String version, SparkleOS os, String url) {
        Item item = new Item();
        item.setTitle("Jaltatia Communicator " + os + " " + run);
        item.setDescription("test " + run);
        item.setPubDate(pubDate);
        Enclosure enclosure = new Enclosure();
        enclosure.setVersion(version);
        enclosure.setOs(os.toString());
        enclosure.setUrl(url);
        enclosure.setLength("1");
        item.setEnclosure(enclosure);
        return item;
    }
}
