/*
 * Builds the StoreConfiguration of the node's main key store from JVM system properties, which are
 * read again on each call so later changes are picked up.
 */
package com.jaltatia.cas.security.keystore.configuration.store;

import java.io.File;

import com.jaltatia.cas.security.keystore.configuration.StoreConfiguration;
import com.jaltatia.cas.security.keystore.configuration.StoreType;

/**
 * The key store the servlet container was started with: javax.net.ssl.keyStore (default
 * &lt;install dir&gt;/cert/keystore.jks), its password (decrypted in place at start by
 * SecurityServiceUtil) and javax.net.ssl.keyStoreType (default JKS).
 */
public class TomcatKeyStoreConfiguration {

    /**
     * Read once when the class loads, unlike the properties read in getStoreConfiguration.
     */
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");

    public StoreConfiguration getStoreConfiguration() {
        String file = System.getProperty("javax.net.ssl.keyStore",
                INSTALL_DIR + File.separator + "cert" + File.separator + "keystore.jks");
        String type = System.getProperty("javax.net.ssl.keyStoreType", StoreType.JKS.name());
        // The type match ignores case, so "pkcs12" selects PKCS12 and any other value selects JKS.
        // The password stays null when its property is unset.
        return new StoreConfiguration(file, System.getProperty("javax.net.ssl.keyStorePassword"),
                StoreType.PKCS12.name().equalsIgnoreCase(type) ? StoreType.PKCS12 : StoreType.JKS);
    }
}
