/*
 * Runs the settings bootstrap end to end. It applies the schema and writes a two-byte installer
 * into a temp directory that also becomes the web deployment directory. It starts an in-process
 * XML API server on a free port and loads it with the settings built by portalSettings. The
 * bootstrap is wired to a file saver, the XML proxy, the client deployment DAO, the picture
 * service, and a singleton holder, and then runs once as the singleton audit. The test reads the
 * global settings from the provider DAO and the settings cache, the tenant settings by member id,
 * and the appcast item by title, and compares the downloaded bytes. The finally block deletes the
 * item and restores the directory property.
 */
package com.jaltatia.acs.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.dao.impl.ClientDeploymentDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.WebDeploymentDatastore;
import com.jaltatia.acs.domain.AutoConfigGlobalSettings;
import com.jaltatia.acs.enums.AppcastType;
import com.jaltatia.acs.enums.ConfigurationProperty;
import com.jaltatia.acs.services.autocfg.core.AutoCfgServiceContext;
import com.jaltatia.acs.services.picture.core.PictureService;
import com.jaltatia.acs.services.webdeployment.core.WebDeploymentFileSaverService;
import com.jaltatia.acs.services.webdeployment.core.WebdeploymentBootStrap;
import com.jaltatia.acs.webdeployment.data.Item;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.SchemaUpgrader;
import com.jaltatia.iview.service.IViewXMLProxyAPIImpl;
import com.radvision.icm.xmlapi.sd.bindings.CSGPortalSettingResponseElement;
import com.radvision.icm.xmlapi.sd.bindings.ClientSelectionSettingsType;
import com.radvision.icm.xmlapi.sd.bindings.InstallerListType;
import com.radvision.icm.xmlapi.sd.bindings.InstallerType;
import com.radvision.icm.xmlapi.sd.bindings.TenantLevelSettingType;
import com.radvision.icm.xmlapi.sd.bindings.TenantLevelSettingsType;

import standin.iview.IViewXmlApiStandIn;

/**
 * The CSG portal settings fetched from iView (the XML API stand-in on 127.0.0.1) become the global
 * and tenant auto-configuration settings, and the installers it lists are downloaded into the
 * upload directory and stored as appcast items.
 */
public class IViewSettingsBootstrapTest {

    @Test
    public void portalSettingsBecomeClientSettingsAndInstallersAppcastItems() throws Exception {
        SessionFactory sessionFactory = new SessionFactory();
        // The schema is applied before anything else so the tables exist when the bootstrap writes
        // settings and appcast items.
        SchemaUpgrader.applyAll(sessionFactory);
        // The random run id makes the tenant id, the installer file name, and the item title
        // unique, so the final lookup can match only this run's item.
        String run = UUID.randomUUID().toString();
        File work = Files.createTempDirectory("iview-settings").toFile();
        File installer = new File(work, "client-" + run + ".msi");
        // Two known bytes let the test check both the stored length "2" and the exact content of
        // the downloaded copy.
        Files.write(installer.toPath(), new byte[] { 4, 2 });
        // The previous value is kept so the finally block can clear or restore the property.
        String previousDir = System.setProperty(WebDeploymentFileSaverService.WEBDEPLOYMENT_DIR_PROPERTY, work.getPath());
        ClientDeploymentDAOImpl clientDeploymentDAO = (ClientDeploymentDAOImpl) WebdeploymentBootStrap.getBean("ClientDeploymentDAOImpl");
        Item stored = null;
        // Port 0 asks for any free port; the bound port is read back and published through the
        // port property before the proxy is pointed at the loopback address. try-with-resources
        // closes the server even when an assertion fails.
        try (IViewXmlApiStandIn iView = new IViewXmlApiStandIn(0)) {
            System.setProperty(IViewXMLProxyAPIImpl.PORT_PROPERTY, String.valueOf(iView.getPort()));
            IViewXMLProxyAPIImpl.getInstance().setIviewAddress("127.0.0.1");
            iView.setCSGPortalSettings(portalSettings("tenant-" + run, installer));
            // The file transfer client is given a lambda that returns true for any two arguments,
            // a cluster store on the same session factory, a local host name, and a token.
            WebDeploymentFileSaverService fileSaverService = new WebDeploymentFileSaverService(new ACSPerfPeg(),
                    new FileTransferClusterClient((h, s) -> true, new ClusterStore(sessionFactory), "localhost", "token"),
                    new ConfigurationCache(StoresHolder.getConfigurationStore()), new WebDeploymentDatastore(sessionFactory),
                    clientDeploymentDAO);
            // The holder is set to true before it is handed to the bootstrap, and
            // runSingletonAudit is then called once.
            SingletonHolder singletonHolder = new SingletonHolder();
            singletonHolder.setSingletonHolder(true);
            IViewSettingsBootstrap bootstrap = new IViewSettingsBootstrap(fileSaverService, IViewXMLProxyAPIImpl.getInstance(),
                    clientDeploymentDAO, (PictureService) AcsContext.getBean("pictureService"), singletonHolder, new AuditManager());

            bootstrap.runSingletonAudit();

            AutoConfigGlobalSettings global = AutoCfgServiceContext.getStaticProviderDAO().getGlobalSettingsByFilename("globalsettings.txt");
            // The ranges become low value and width. "5000-5999" gives low 5000 and range 5999 -
            // 5000 + 1 = 1000, "3000-3999" gives minimum 3000, and a true BFCP transport is stored
            // as "1".
            assertEquals("5000", global.getProperties().get(ConfigurationProperty.RTP_PORT_LOW).getValue());
            assertEquals("1000", global.getProperties().get(ConfigurationProperty.RTP_PORT_RANGE).getValue());
            assertEquals("3000", global.getProperties().get(ConfigurationProperty.BFCP_UDP_MINIMUM_PORT).getValue());
            assertEquals("1", global.getProperties().get(ConfigurationProperty.BFCP_TRANSPORT).getValue());
            assertEquals("support@acs.test", AutoCfgServiceContext.getSettingsCache().getGlobalSettings().get("SUPPORTEMAIL"));
            assertEquals("ews.acs.test", AutoCfgServiceContext.getSettingsCache().getTenantSettings("tenant-" + run)
                    .get(ConfigurationProperty.EWSSERVERADDRESS.name()));

            String filename = installer.getName();
            // Items are matched by title because portalSettings sets the installer title to the
            // run id; if several items match, the last one seen is kept.
            for (Item item : clientDeploymentDAO.findAllItems(AppcastType.JALTATIA_COMMUNICATOR_CLIENT, false)) {
                if (("Jaltatia Communicator " + run).equals(item.getTitle())) {
                    stored = item;
                }
            }
            assertNotNull(stored);
            // The expected URL is whatever the saver derives for the file name, so the check does
            // not depend on host or path layout. The OS given as "Windows" is stored in lower
            // case.
            assertEquals(fileSaverService.getFileUrl(filename), stored.getEnclosure().getUrl());
            assertEquals("windows", stored.getEnclosure().getOs());
            assertEquals("2", stored.getEnclosure().getLength());
            assertArrayEquals(new byte[] { 4, 2 }, Files.readAllBytes(new File(fileSaverService.getUploadDir(), filename).toPath()));
        } finally {
            // stored stays null when the test fails before the item is found, and then there is
            // nothing to delete.
            if (stored != null) {
                clientDeploymentDAO.deleteAppcastData(stored, AppcastType.JALTATIA_COMMUNICATOR_CLIENT);
            }
            if (previousDir == null) {
                System.clearProperty(WebDeploymentFileSaverService.WEBDEPLOYMENT_DIR_PROPERTY);
            } else {
                System.setProperty(WebDeploymentFileSaverService.WEBDEPLOYMENT_DIR_PROPERTY, previousDir);
            }
        }
    }

    /**
     * Builds the portal response for one tenant and one installer; the interval and bandwidth
     * values are set but never asserted.
     */
    private static CSGPortalSettingResponseElement portalSettings(String memberId, File installerFile) {
        ClientSelectionSettingsType settings = new ClientSelectionSettingsType();
        settings.setSettingsCheckInterval(30);
        settings.setAppcastFeedsCheckIntervalDays(7);
        settings.setSupportEmailAddress("support@acs.test");
        settings.setBfcpUdpPortRange("3000-3999");
        settings.setBfcpTransport(true);
        settings.setRtpPortRange("5000-5999");
        TenantLevelSettingType tenant = new TenantLevelSettingType();
        tenant.setMemberId(memberId);
        tenant.setUseMicrosoftExchangeWebServicesEWS(true);
        tenant.setExchangeServerAddress("ews.acs.test");
        tenant.setVideoMaxBandwidthAnyNetwork(1024);
        tenant.setVideoMaxBandwidthCellularData(512);
        settings.setTenantLevelSettings(new TenantLevelSettingsType());
        settings.getTenantLevelSettings().getTenantLevelSettings().add(tenant);
        InstallerType installer = new InstallerType();
        // memberId has the form "tenant-" + run, so stripping the prefix makes the title the bare
        // run id, which the lookup later combines with its product prefix.
        installer.setTitle(memberId.substring("tenant-".length()));
        installer.setOs("Windows");
        installer.setVersion("10.2");
        installer.setModifiedTime(1700000000000L);
        // A file: URI means the bootstrap's download reads the local installer written earlier.
        installer.setUrl(installerFile.toURI().toString());
        CSGPortalSettingResponseElement response = new CSGPortalSettingResponseElement();
        response.setClientSelectionSettings(settings);
        response.setInstallers(new InstallerListType());
        response.getInstallers().getClientInstallers().add(installer);
        return response;
    }
}
