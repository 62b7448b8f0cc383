/*
 * Saves certificate-management settings through CasServiceImpl and reads them back with the same
 * service. The config directory is first pointed at a fresh temp directory, so the files the save
 * writes go there. Address, port, front-end address and the System Manager flag must come back as
 * set. The shared licence server URL, which the save changes, is restored afterwards.
 */
package com.jaltatia.cas.oamp.server.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.common.Configuration;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.oamp.common.dto.CertManagementDto;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The certificate management screen's settings: what the save stores (certificate.config,
 * install.properties) is what the screen reads back.
 */
public class CertificateManagementSettingsTest {

    @Test
    public void savedSettingsAreReadBack() throws Exception {
        File config = Files.createTempDirectory("cert-config").toFile();
        // A fresh temp directory with a trailing separator, so file names can be appended
        // directly.
        Configuration.setConfigDir(config.getPath() + File.separator);
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        // Read before the save, which overwrites it.
        String licenseServerUrl = store.getLicenseServerUrl();
        CertManagementDto settings = new CertManagementDto();
        settings.setSmgrAddress("127.0.0.1");
        settings.setSmgrPort(52299);
        settings.setUseSmgr(true);
        settings.setFrontEndAddress("acs-front.example.test");
        try {
            CasServiceImpl service = new CasServiceImpl();
            service.updateCertificateManagementSettings(settings);
            CertManagementDto read = service.getCertificateManagementSettings();
            assertEquals("127.0.0.1", read.getSmgrAddress());
            // The getter returns a boxed Integer, so the expected value is boxed too.
            assertEquals(Integer.valueOf(52299), read.getSmgrPort());
            assertEquals("acs-front.example.test", read.getFrontEndAddress());
            assertTrue(read.getUseSmgr());
        } finally {
            // the save points the shared licence server URL at this System Manager
            store.setLicenseServerUrl(licenseServerUrl);
        }
    }
}
