package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.common.ClientCertificateConfig;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Observes changes to the client certificate validation setting and update nginx configuration as needed.
 * 
 */
public class CertificateConfigurationObserver implements ConfigurationChangesObserver {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateConfigurationObserver.class.getName());

    /** Config store to access the certificate configurations. */
    private final ConfigurationStore configurationStore;

    private static final String NGINX_PARAM_NAME = "enable_ssl_verify_client";

    /**
     * With no property set the directory part is empty, so generated file paths start with the
     * separator alone.
     */
    private static final String NGINX_CONFIG_DIR = System.getProperty("nginx.config.dir", "");

    private static final String NEW_CONFIG_NULL_MSG = "New configuration is null. Leaving the configuration unchanged.";

    /** Policy set by the last successful operation. */
    private Set<ClientCertificateConfig> currentConfig;

    /** New policy read from the configuration store. */
    private Set<ClientCertificateConfig> newConfig;

    private final String nginxLocation;

    /**
     * Creates a new observer.
     */
    public CertificateConfigurationObserver() {
        this(NGINX_CONFIG_DIR, StoresHolder.getConfigurationStore());
    }

    /**
     * Creates a new observer.
     * 
     * @param nginxLocation
     *            the location to provide the nginx configuration file(s)
     * @param configurationStore
     *            the data store to get the configurations
     */
    public CertificateConfigurationObserver(String nginxLocation, ConfigurationStore configurationStore) {
        this.configurationStore = configurationStore;
        this.nginxLocation = nginxLocation;
    }

    @Override
    public boolean updateConfiguration() {
        try {
            // If this read throws, newConfig keeps the value from the previous call.
            newConfig = configurationStore.getClientCertificateConfig();
            // Returns false for no change, a null set or any failure. Returns true only after
            // every service file has been written.
            return updateClientCertPolicy();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e,
                    "Unable to read client certificate configuration from datastore, leaving the configurations unchanged.",
                    e);
        } catch (IOException e) {
            LOGGER.logException(e,
                    "Unable to update nginx configuration file according to the new configuration. Leaving the configuration unchanged.",
                    e);
        }

        return false;
    }

    @Override
    public void configurationChangesApplied() {
        if (newConfig == null) {
            // When the latest read produced null, the applied set is left as it was.
            LOGGER.logBuilderInfo(NEW_CONFIG_NULL_MSG);
        } else {
            currentConfig = newConfig;
        }
    }

    /**
     * Examines the contents of the new certificate client authentication data and updates Nginx configuration if a
     * change is detected.
     * 
     * @return <code> true </code> if the policy has been successfully updated; <code> false </code> otherwise.
     * @throws IOException
     *             thrown to upper layers on a recoverable error; the master can retry updating the on failure
     */
    private boolean updateClientCertPolicy() throws IOException {
        // Relies on Set equality of ClientCertificateConfig. With no applied set yet (first run),
        // any non-null set counts as a change. An empty set writes no files but still returns
        // true.
        if (currentConfig != null && currentConfig.equals(newConfig)) {// No Change
            LOGGER.logBuilderInfo("No change in client certification verification policy.");
            return false;
        }

        if (newConfig == null) {
            LOGGER.logBuilderInfo(NEW_CONFIG_NULL_MSG);
            return false;
        }

        LOGGER.logBuilderWarn("Detected change to client certification verification policy.");
        LOGGER.logBuilderFine("Old set:", currentConfig);
        LOGGER.logBuilderFine("New set:", newConfig);

        // Each service gets its own file. If one rewrite fails, the files already rewritten stay
        // changed, later ones stay untouched, and the IOException propagates.
        for (ClientCertificateConfig config : newConfig) {
            rewriteClientCertificateConf(config);
        }

        LOGGER.logBuilderWarn("Updated the client certificate configuration file.");

        return true;
    }

    
    /**
     * The new content goes into a ".tmp" file beside the target and is then copied over it. The
     * temporary file is deleted afterwards whether or not the copy worked.
     */
    private void rewriteClientCertificateConf(ClientCertificateConfig certificateConfig) throws IOException {
        BufferedWriter tempFileWriter = null;
        String confClientCertConfFileName = getClientCertConfFilename(certificateConfig);
        File tempClientCertConfFile = new File(confClientCertConfFileName + ".tmp");
        
        try {
            // Generate the new per-service configuration in a temporary file
            tempFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    tempClientCertConfFile), StandardCharsets.UTF_8));
            addClientCertificateConfigHeader(tempFileWriter);
            addClientCertificateConfig(tempFileWriter, certificateConfig);
    
            // Close the file to flush the write buffer
            tempFileWriter.close();
            
            // Overwrite current nginx conf file
            FileUtils.copyFile(tempClientCertConfFile, new File(confClientCertConfFileName));
            
        } finally {
            // Covers the path where a write threw before the explicit close. After a normal close
            // this second close has no further effect.
            CommonUtils.closeSafely(tempFileWriter);
            FileUtils.deleteQuietly(tempClientCertConfFile);
        }
    }

    /**
     * Get the client certificate validation configuration filename for the given service name
     * 
     * @param certificateConfig
     *            service name for which the policy is changed
     * @return Filename
     */
    private String getClientCertConfFilename(ClientCertificateConfig certificateConfig) {
        // Example: location "/etc/nginx" and service "sip" give
        // "/etc/nginx/enable_ssl_verify_client_sip.conf" where the separator is "/".
        return nginxLocation + File.separator + NGINX_PARAM_NAME + "_" + certificateConfig.getServiceName() + ".conf";
    }

    /**
     * Add client certificate validation configuration header text
     * 
     * @param tempFileWriter
     *            the writer to write the configuration to
     * @throws IOException
     *             thrown to upper layers on a recoverable error: the master can reattempt operation on the file
     */
    private void addClientCertificateConfigHeader(BufferedWriter tempFileWriter) throws IOException {
        tempFileWriter.write("# Client Certificate Validation Configuration\n");
        tempFileWriter.write("# File generated on ");
        tempFileWriter.write(getCurrentDate());
        tempFileWriter.write("\n");
    }

    /**
     * Generate the updated client certificate validation configuration reflecting the new service name and policy
     * 
     * @param tempFileWriter
     *            the writer to write the configuration to
     * @param clientCertVerifyConfig
     *            client certificate authentication configuration to add
     * @throws IOException
     *             thrown to upper layers on a recoverable error: the master can reattempt operation on the file
     */
    private void addClientCertificateConfig(BufferedWriter tempFileWriter, ClientCertificateConfig clientCertVerifyConfig)
            throws IOException {
        LOGGER.logBuilderFiner("Client verification configuration - ", clientCertVerifyConfig);

        // Example: policy "on" for service "sip" writes "ssl_verify_client  on;" followed by "set
        // $enable_ssl_verify_client_sip on;".
        tempFileWriter.write("ssl_verify_client  " + clientCertVerifyConfig.getPolicy());
        tempFileWriter.write(";\n");
        tempFileWriter.write("set $");
        tempFileWriter.write(NGINX_PARAM_NAME + '_' + clientCertVerifyConfig.getServiceName());
        tempFileWriter.write(" ");
        tempFileWriter.write(clientCertVerifyConfig.getPolicy());
        tempFileWriter.write(";\n");
    }

    /**
     * Returns current date as a string.
     * 
     * @return current date composed as string
     */
    protected String getCurrentDate() {
        // Date.toString uses the default time zone. Protected, so a subclass can supply a fixed
        // header date.
        return new Date().toString();
    }

}
