package com.jaltatia.acs.services.webdeployment.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.UUID;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.Test;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.datalayer.dao.impl.ClientDeploymentDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.WebDeploymentDatastore;
import com.jaltatia.acs.services.webdeployment.rest.ws.messages.TransferMessageDTO;
import com.jaltatia.acs.webdeployment.data.Enclosure;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient;
import com.jaltatia.cas.filetransfer.resource.FileTransferResource;
import com.jaltatia.cas.filetransfer.service.FileTransferRegistration;
import com.jaltatia.cas.filetransfer.service.FileTransferService;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.SchemaUpgrader;

/**
 * An installer saved on one server lands in its upload directory, is recorded, and is pushed to
 * the upload directory of another ACS server of the cluster (a Tomcat on 127.0.0.1 whose file
 * transfer "upload" is registered the way the service factory does it).
 */
public class WebDeploymentFileSaverServiceTest {

    @Test
    public void savedInstallerIsRecordedAndPushedToTheOtherServersUploadDir() throws Exception {
        SessionFactory sessionFactory = new SessionFactory();
        // The schema is applied before any DAO or store is built on the session factory.
        SchemaUpgrader.applyAll(sessionFactory);
        File work = Files.createTempDirectory("webdeployment").toFile();
        String property = WebDeploymentFileSaverService.WEBDEPLOYMENT_DIR_PROPERTY;
        // The previous directory value is kept so finally can put it back, or clear the property
        // if it was unset.
        String previousDir = System.getProperty(property);
        WebDeploymentDatastore datastore = new WebDeploymentDatastore(sessionFactory);
        ClientDeploymentDAOImpl clientDeploymentDAO = new ClientDeploymentDAOImpl(sessionFactory);

        // The other server: its own upload directory, registered as file transfer "upload".
        System.setProperty(property, new File(work, "other").getPath());
        WebDeploymentFileSaverService other = new WebDeploymentFileSaverService(new ACSPerfPeg(), null, null, datastore,
                clientDeploymentDAO);
        FileTransferService fileTransferService = new FileTransferService();
        // The registration name "upload" and the other service's directory decide where pushed
        // files land, which the last assertion reads back.
        fileTransferService.registerFileTransfer(new FileTransferRegistration("upload", other.getUploadDir()));
        ResourceConfig application = new ResourceConfig(MultiPartFeature.class);
        FileTransferResource.registerWithApplication(application, fileTransferService);
        Tomcat tomcat = startTomcat(work, application);

        ClusterStore clusterStore = new ClusterStore(sessionFactory);
        ClusterServer otherServer = new ClusterServer("wd-" + UUID.randomUUID(), "ACS", "127.0.0.1", "127.0.0.1",
                ClusterStore.generateAuthenticationToken(), "1.0");
        String filename = "client-" + UUID.randomUUID() + ".msi";
        try {
            // Only a live entry makes the other server visible to the cluster client; finally
            // unregisters it by its random id.
            clusterStore.registerServerLiveEntry(otherServer, 60);
            // The property now points at a second directory, so the next instance writes its local
            // copy apart from the other server's upload directory.
            System.setProperty(property, new File(work, "local").getPath());
            WebDeploymentFileSaverService local = new WebDeploymentFileSaverService(new ACSPerfPeg(),
                    new FileTransferClusterClient((h, s) -> true, clusterStore, "localhost", "token"), null, datastore,
                    clientDeploymentDAO);
            byte[] content = "installer bytes".getBytes(StandardCharsets.UTF_8);
            Enclosure enclosure = new Enclosure();
            enclosure.setOs("windows");
            enclosure.setVersion("1.0");

            // A single call covers the local write, setting the enclosure length, recording the
            // filename and pushing to every live server. Each result carries a target server and a
            // status.
            Collection<TransferMessageDTO> results = local.saveInstallerFile(new ByteArrayInputStream(content),
                    filename, enclosure);

            assertArrayEquals(content, Files.readAllBytes(new File(local.getUploadDir(), filename).toPath()));
            // The length is stored as decimal text: "installer bytes" is 15 UTF-8 bytes, so it
            // reads "15".
            assertEquals(String.valueOf(content.length), enclosure.getLength());
            assertTrue(datastore.findAllFilenames().contains(filename));
            // The results' toString is the failure message, so a failed push shows what each
            // server answered.
            assertTrue(results.toString(), results.stream().anyMatch(r -> "127.0.0.1".equals(r.getServer()) && r.isStatus()));
            assertArrayEquals(content, Files.readAllBytes(new File(other.getUploadDir(), filename).toPath()));
        } finally {
            clusterStore.unregisterServer(otherServer.getServerId());
            datastore.deleteFile(filename);
            tomcat.stop();
            tomcat.destroy();
            if (previousDir == null) {
                System.clearProperty(property);
            } else {
                System.setProperty(property, previousDir);
            }
        }
    }

    /**
     * The file transfer client reads its scheme and port once per JVM: an earlier test's port is
     * reused, else a free one is taken before the client class loads.
     */
    private static Tomcat startTomcat(File work, ResourceConfig application) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(work.getPath());
        // Tomcat is bound to loopback only, matching the addresses registered for the other
        // server.
        tomcat.setHostname("127.0.0.1");
        // When no earlier test recorded a port, 0 lets the connector take any free port.
        tomcat.setPort(Integer.getInteger("com.jaltatia.cas.filetransfer.port", 0));
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", work.getPath());
        Tomcat.addServlet(context, "jersey", new ServletContainer(application));
        context.addServletMappingDecoded("/acs/*", "jersey");
        tomcat.start();
        System.setProperty("com.jaltatia.cas.filetransfer.scheme", "http");
        // getLocalPort returns the port actually bound, which matters when 0 was requested.
        System.setProperty("com.jaltatia.cas.filetransfer.port", String.valueOf(tomcat.getConnector().getLocalPort()));
        return tomcat;
    }
}
