/*
 * Keeps the USE_LDAP_FOR_AUTH entry in install.properties in line with the stored server
 * configuration. Each run reloads the properties file and derives "y" when the first common server
 * configuration is an authentication directory, "n" otherwise, then compares that with the file's
 * value case-insensitively. Only when the file has a non-empty value that differs does it run the
 * admin wrapper script with the new value, logging the exit status and output. Data store errors
 * end the run and are logged.
 */
package com.jaltatia.acs.audit.oauth;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class UpdateUseLdapForAuthAudit extends AbstractAudit {
    private static final Logger LOGGER = LoggerManager.getLogger(UpdateUseLdapForAuthAudit.class.getName());

    public UpdateUseLdapForAuthAudit(String name, AuditManager auditManager) {
        super(name, auditManager);
    }

    public void runAudit() {
        final String EXECUTABLES_DIR = System.getProperty("executables.dir");
        final String INVOKE_SUDO_SCRIPT = EXECUTABLES_DIR + File.separator + "invokeAsAdmin.sh";
        // Script timeout, overridable through the com.jaltatia.cas.shell.cmd.timeout system
        // property, with a default of 600000.
        final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600000L);
        final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
        final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + File.separator + "config" + File.separator +"install.properties";
        // Loaded fresh on every run, so a change the script makes to the file is seen by the next
        // comparison.
        Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();
        String useLdapForAuth = "n";
        String existingValue = properties.getProperty("USE_LDAP_FOR_AUTH");
        try {
            List<ServerConfigParams> serverConfigParams = configStore.getCommonServerConfiguration();
            // Only the first entry is consulted; an empty list leaves the value at "n".
            if(!serverConfigParams.isEmpty() && serverConfigParams.get(0).isAuthDirectory()){
                useLdapForAuth = "y";
            }
            //When the USE_LDAP_FOR_AUTH property is missing or already equal
            //to the required value we return directly
            if(CommonUtils.isStringNullOrEmpty(existingValue) || existingValue.equalsIgnoreCase(useLdapForAuth) ){
            	// Example: a file value of "N" with a derived "n" matches and returns here. A file
            	// value of "y" with no authentication directory derives "n" and falls through to
            	// the script.
            	return;
            }
            ShellCommandExecutor cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT, new String[]{useLdapForAuth});
            try {
                // Exit code 0 is the only success; any other code logs the script's error output
                // followed by its standard output.
                if(cmd.execute(CMD_TIME_OUT) == 0){
                    LOGGER.finest("Successfully updated the useLdapForAuth property");
                }else {
                    LOGGER.logBuilderError("Failed to update the property USE_LDAP_FOR_AUTH: ",CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()),"\n",CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput()));
                }
            } catch (IOException e) {
                LOGGER.logException(e,"Error occured while updating USE_LDAP_FOR_AUTH property.", e);
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e,"Error occured while running UpdateUseLdapForAuthAudit", e);
        }
    }

    public long getNextAuditDelay(Date date) throws AuditDelayException {
        // Fixed interval between runs; the date argument is ignored.
        return 60;
    }
}
