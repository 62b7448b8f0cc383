/*
 * Starts an embedded Tomcat on the loopback address with the Jersey FileTransferResource. The
 * resource is backed by a FileTransferService that maps the name upload to one directory. A
 * FileTransferClient then pushes a local file to that node under the upload name. A plain file
 * name must land inside the directory with identical bytes. A name that climbs out with .. must
 * raise FileTransferException and leave no file behind. The client's scheme and port come from
 * system properties, set after Tomcat has chosen its port.
 */
package com.jaltatia.cas.filetransfer.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.Test;

import com.jaltatia.cas.filetransfer.client.FileTransferClient;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.filetransfer.service.FileTransferRegistration;
import com.jaltatia.cas.filetransfer.service.FileTransferService;

/** A file pushed by the file transfer client to the resource of another "node" (Tomcat on 127.0.0.1). */
public class FileTransferResourceTest {

    @Test
    public void pushedFileIsStoredUnderTheRegisteredDirectoryOnly() throws Exception {
        File work = Files.createTempDirectory("ft").toFile();
        File uploads = new File(work, "uploads");
        uploads.mkdirs();
        FileTransferService service = new FileTransferService();
        // Files pushed under the registered name upload are expected to resolve only inside the
        // uploads directory.
        service.registerFileTransfer(new FileTransferRegistration("upload", uploads.getPath()));
        ResourceConfig config = new ResourceConfig(MultiPartFeature.class);
        FileTransferResource.registerWithApplication(config, service);

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(work.getPath());
        tomcat.setHostname("127.0.0.1");
        // Port 0 lets the operating system pick a free port, and the real port is read from the
        // connector after start().
        tomcat.setPort(0);
        // Binds the connector to the loopback interface only.
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", work.getPath());
        Tomcat.addServlet(context, "jersey", new ServletContainer(config));
        context.addServletMappingDecoded("/acs/*", "jersey");
        tomcat.start();
        try {
            System.setProperty("com.jaltatia.cas.filetransfer.scheme", "http");
            // Must be set after tomcat.start(), because getLocalPort() is only known once the
            // connector is bound.
            System.setProperty("com.jaltatia.cas.filetransfer.port", String.valueOf(tomcat.getConnector().getLocalPort()));
            File source = new File(work, "source.txt");
            Files.write(source.toPath(), "keytab bytes".getBytes(StandardCharsets.UTF_8));
            // The lambda accepts every host name.
            FileTransferClient client = new FileTransferClient((h, s) -> true, "localhost", "token");

            client.pushFileToServer(source, new FileTransferMetadata("upload", "copy.txt"), "acs", "127.0.0.1");
            assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(uploads, "copy.txt").toPath()));

            try {
                // ../escape.txt would resolve from uploads into work, so the check below looks for
                // work/escape.txt.
                client.pushFileToServer(source, new FileTransferMetadata("upload", "../escape.txt"), "acs", "127.0.0.1");
                fail("a path outside the registered directory must be refused");
            } catch (FileTransferException e) {
                assertEquals(false, new File(work, "escape.txt").exists());
            }
        } finally {
            // stop() then destroy() release the connector and its port even when an assertion
            // fails.
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
