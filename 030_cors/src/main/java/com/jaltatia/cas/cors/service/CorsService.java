/*
 * Validates, stores and reads CORS settings for each CORS type through a CorsConfigurationStore,
 * and for one application name pushes a changed SameSite value to every cluster node by shell
 * script. A save runs in this order: null checks, domain parsing and validation, a read of the
 * previous value, a write of the new one, the optional script run, then an audit event carrying
 * the old and new values. Store failures are logged and rethrown as CorsServiceException with a
 * formatted message. Script paths, the timeout and the application name are fixed at class load
 * from system properties and install.properties, and one static cluster store is shared by all
 * service instances.
 */
package com.jaltatia.cas.cors.service;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.cors.dao.CorsConfigDO;
import com.jaltatia.cas.cors.dao.CorsConfigurationStore;
import com.jaltatia.cas.cors.dao.CorsType;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.validation.ValidatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class CorsService {
    /**
     * Read once at class load; if the property is unset, string concatenation makes every path
     * derived from it start with the text "null".
     */
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir");
    private static final String INVOKE_REMOTE_SCRIPT = INSTALL_DIR + File.separator + "misc" + File.separator + "invokeRemote.sh";
    private static final String EXECUTABLES_DIR = System.getProperty("executables.dir");
    private static final String INVOKE_SUDO_SCRIPT = EXECUTABLES_DIR + File.separator + "invokeAsAdmin.sh";
    private static final String APPLICATION_NAME = System.getProperty("application.name");
    private static final Logger LOGGER = LoggerManager.getLogger(CorsService.class.getName());
    private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
    private static final String EMPTY_DOMAINS_LIST_ERROR = "List of specific domains should not be empty when CORS is enabled and access from any origin is not allowed.";
    private static final String EMPTY_DOMAIN_ERROR = "Empty domain(s) is found in the list of specific domains.";
    private static final String INVALID_ORIGIN_ERROR = "CORS is enabled and access from any origin is not allowed, but value %s in the list of the specific domains is not valid.";
    private static final String DUPLICATED_ORIGIN_ERROR = "List of specific domains contains duplicated values: %s.";
    private static final String SAVE_EXCEPTION = "Failed to save CORS configuration. %s";
    private static final String GET_EXCEPTION = "Failed to get %s CORS configuration: %s";
    private static final String SCRIPT_CMD = "script";
    private static final String UPDATE_UTIL_SERVER_SCRIPT = "misc/invokeCookieScriptForUS.sh";
    private static final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + File.separator + "config" + File.separator + "install.properties";
    /**
     * install.properties is loaded once at class load. The absolute script path is built from its
     * INSTALL_DIR entry, not from the com.jaltatia.aem.install.dir system property.
     */
    private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
    private static final String UPDATE_UTIL_SERVER_SCRIPT_ABS_PATH = properties.getProperty("INSTALL_DIR") + "/misc/invokeCookieScriptForUS.sh";
    /**
     * Long.getLong falls back to 120000 when the property is missing or is not a valid long; the
     * value goes unchanged to every ShellCommandExecutor.execute call in this class.
     */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 120000);

    /**
     * Static, so every CorsService instance lists nodes through the same cluster store.
     */
    private static final ClusterStore clusterStore = new ClusterStore();
    private CorsConfigurationStore corsConfigurationStore;

    /**
     * Every read and write of CORS configuration, and the SameSite update, goes through this
     * store.
     */
    public CorsService(CorsConfigurationStore corsConfigurationStore) {
        this.corsConfigurationStore = corsConfigurationStore;
    }

    /**
     * Gets CORS configuration of CORS type.
     *
     * @param corsType CORS type.
     * @return CORS configuration of CORS type.
     * @throws CorsServiceException Thrown if error occured on getting CORS configuration.
     */
    public CorsConfigDO getCorsConfiguration(CorsType corsType) throws CorsServiceException {
        try {
            LOGGER.logBuilderFine("Retrieving CORS configuration...");
            return corsConfigurationStore.getCorsConfiguration(corsType);
        } catch (CommonDataStoreException e) {
            // The type name goes into both the log and the exception, so the caller can tell which
            // configuration failed to load.
            LOGGER.logException(e, String.format(GET_EXCEPTION, corsType.name(), e.getMessage()));
            throw new CorsServiceException(String.format(GET_EXCEPTION, corsType.name(), e.getMessage()), e);
        }
    }

    /**
     * Saves CORS configuration.
     *
     * @param corsConfigDO CORS configuration to be saved.
     * @param user Log in user.
     * @throws CorsServiceException Thrown if error occurs on saving CORS configuration.
     */
    public void saveCorsConfiguration(CorsConfigDO corsConfigDO, String user) throws CorsServiceException {
        try {
            // These null checks sit inside the try, so even these rejections are recorded as
            // failed changes by the audit call in the catch block.
            if (corsConfigDO == null) {
                throw new CorsServiceException("Configuration is null.");
            }
            CorsType corsType = corsConfigDO.getCorsType();
            if (corsType == null) {
                throw new CorsServiceException("CORS type is null.");
            }
            LOGGER.logBuilderFine("Started saving CORS configuration: ", corsConfigDO);
            LOGGER.logBuilderFine("Started saving CORS configuration:  Sam site is ", corsConfigDO.getSameSite());
            // Validation runs before any store access, so a configuration with a bad domain list
            // is never written.
            parseAndValidateDomains(corsConfigDO);
            // The previous value is fetched before the write, giving the audit event and the
            // SameSite comparison a before-and-after pair.
            CorsConfigDO oldValue = updateCorsConfigurationInDB(corsConfigDO);
            LOGGER.logBuilderFine("INVOKING US SCRIPT FOR  SAMESITE UPDATE");

            // A null or different application name skips the script step entirely; the name
            // comparison ignores case.
            if (APPLICATION_NAME != null && APPLICATION_NAME.equalsIgnoreCase("Jaltatia Aura Device Services")) {
                LOGGER.logBuilderFine("COMPARING VALUES ARE corsConfigDO.getCorsType()==",corsConfigDO.getCorsType(),"oldValue.getSameSite() ==", oldValue.getSameSite(), "corsConfigDO.getSameSite()==",corsConfigDO.getSameSite(),"");

                // Scripts run only for the ADMIN type, and only when old and new SameSite are both
                // non-null and their values differ; for example, old "Lax" and new "Strict"
                // triggers the run, while an unchanged value or an old SameSite of null does not.
                if (corsConfigDO.getCorsType() == CorsType.ADMIN && oldValue.getSameSite() != null && corsConfigDO.getSameSite() != null && !oldValue.getSameSite().value.equals(corsConfigDO.getSameSite().value)) {
                    LOGGER.fine("Invoking Utility server script for AADS to update sameSite value ");
                    invokeScriptToUpdateUtilServer(corsConfigDO.getSameSite().value);
                }
            }

            // The success audit carries the old and new configuration and a null exception.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.CORS_CONFIG_CHANGED, user, corsType, "saveCorsConfiguration", oldValue, corsConfigDO, null));
            LOGGER.logBuilderFine("Completed saving CORS configuration.");
        } catch (CorsServiceException | CommonDataStoreException e) {
            // corsConfigDO may be null when the first check failed, so its type is read
            // conditionally; the old value is not known on this path and is recorded as null.
            AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.CORS_CONFIG_CHANGED, user,
                    corsConfigDO != null ? corsConfigDO.getCorsType() : null, "saveCorsConfiguration", null, corsConfigDO, e));
            // Every failure, validation messages included, reaches the caller wrapped again with
            // the SAVE_EXCEPTION prefix.
            throw new CorsServiceException(String.format(SAVE_EXCEPTION, e.getMessage()), e);
        }
    }

    /**
     * Invokes script that update UtilityServer server.
     *
     * @param sameSite New sameSite value passed to the script.
     * @throws CommonDataStoreException Thrown if cluster servers cannot be retrieved.
     */
    private void invokeScriptToUpdateUtilServer(String sameSite) throws CommonDataStoreException {
        // A store failure here leaves the loop before any node is handled; script errors on a node
        // are only logged, so one failing node does not stop the rest.
        Set<ClusterServer> clusterNodes = clusterStore.getAllClusterServers();
        ShellCommandExecutor cmd = null;
        for (ClusterServer node : clusterNodes) {

            String nodeIp = node.getServerIpAddress();
            LOGGER.logBuilderFine("PROCESSING ON NODE ", nodeIp);
            // Remote nodes get the relative script path through invokeRemote.sh with the arguments
            // IP, "script", script path and value; the node whose address equals LOCAL_IP_ADDRESS
            // runs the absolute path through invokeAsAdmin.sh instead.
            if (!ClusterConstants.LOCAL_IP_ADDRESS.equals(nodeIp)) {
                LOGGER.logBuilderFine("PROCESSING for cluster ");
                LOGGER.logBuilderFine("Executing ", UPDATE_UTIL_SERVER_SCRIPT, " with sameSite==", sameSite, " for node",nodeIp);
                cmd = new ShellCommandExecutor(INVOKE_REMOTE_SCRIPT, new String[] {node.getServerIpAddress(),SCRIPT_CMD,
                        UPDATE_UTIL_SERVER_SCRIPT, sameSite});
                LOGGER.logBuilderFine("Executed ", UPDATE_UTIL_SERVER_SCRIPT, " on node",nodeIp);
                try {
                    // Exit code 0 counts as success; any other code is logged as an error and the
                    // loop moves on to the next node.
                    if (cmd.execute(CMD_TIME_OUT) == 0) {
                        LOGGER.logBuilderFine(UPDATE_UTIL_SERVER_SCRIPT,  " script executed successfully on node",nodeIp);
                    } else {
                        LOGGER.logBuilderError(UPDATE_UTIL_SERVER_SCRIPT,  " script failed to execute on node",nodeIp);
                    }
                } catch (IOException e) {
                    LOGGER.logException(e,"Error executing ",
                            UPDATE_UTIL_SERVER_SCRIPT, " script for Utility Server on node:",nodeIp, e);
                }
            } else {

                LOGGER.logBuilderFine("Executing ",
                        UPDATE_UTIL_SERVER_SCRIPT_ABS_PATH, " with sameSite==", sameSite, " for node",nodeIp);
                try {
                    // executeScript turns a non-zero exit or an IOException into
                    // CommonServerException, which is caught here so the remaining nodes are still
                    // processed.
                    executeScript(UPDATE_UTIL_SERVER_SCRIPT_ABS_PATH, sameSite);
                } catch (CommonServerException e) {
                    LOGGER.logException(e,"Error executing ",
                            UPDATE_UTIL_SERVER_SCRIPT_ABS_PATH, " script for Utility Server on node:",nodeIp, e);
                }
                LOGGER.logBuilderFine("Executed ",UPDATE_UTIL_SERVER_SCRIPT_ABS_PATH, " on node",nodeIp);
            }
        }
    }

    /**
     * Parses and validates origins from the domain string of given CORS configuration.
     *
     * @param  corsConfigDO CORS configuration DO.
     * @return Specific origin list. Empty list is returned if is WildCard Mode.
     * @throws CorsServiceException Thrown if domain string is not valid.
     */
    private List<String> parseAndValidateDomains(CorsConfigDO corsConfigDO) throws CorsServiceException {
        // Only an enabled configuration that does not allow any origin is checked; a disabled or
        // any-origin configuration passes with an empty list whatever its domain string holds.
        List<String> specificDomains = new ArrayList<>();
        if (corsConfigDO.isEnable() && !corsConfigDO.isAnyOriginAccess()) {
            if (CommonUtils.isStringNullOrEmpty(corsConfigDO.getDomains())) {
                LOGGER.logBuilderError(EMPTY_DOMAINS_LIST_ERROR);
                throw new CorsServiceException(EMPTY_DOMAINS_LIST_ERROR);
            } else {
                List<String> origins = Arrays.stream(corsConfigDO.getDomains().split(",")).map(String::trim).collect(Collectors.toList());
                // Validate Origins
                checkAllOriginsEmpty(origins);
                checkDuplicates(origins);
                validateOrigins(origins);
                specificDomains.addAll(origins);
            }
        }
        return specificDomains;
    }

    private void checkAllOriginsEmpty(List<String> origins) throws CorsServiceException{
        // Collects the entries CommonUtils does not report as null or empty into a set, and fails
        // with the missing-domains message when that set is empty, for example for " , " or ",".
        if(CommonUtils.isCollectionNullOrEmpty(origins.stream().filter(origin -> !CommonUtils.isStringNullOrEmpty(origin)).collect(Collectors.toSet())))
        {
            LOGGER.logBuilderError(EMPTY_DOMAINS_LIST_ERROR);
            throw new CorsServiceException(EMPTY_DOMAINS_LIST_ERROR);
        }
    }

    private void checkDuplicates(List<String> origins) throws CorsServiceException {
        Collection<String> duplicates = ValidatorUtil.findDuplicates(origins);
        if(!CommonUtils.isCollectionNullOrEmpty(duplicates))
        {
            LOGGER.logBuilderError(String.format(DUPLICATED_ORIGIN_ERROR, String.join(", ", duplicates)));
            throw new CorsServiceException(String.format(DUPLICATED_ORIGIN_ERROR, duplicates));
        }
    }

    private void validateOrigins(List<String> origins) throws CorsServiceException {
        for (String domain : origins) {
            if (domain.isEmpty()) {
                LOGGER.logBuilderError(EMPTY_DOMAIN_ERROR);
                throw new CorsServiceException(EMPTY_DOMAIN_ERROR);
            } else if (!ValidatorUtil.isValidOrigin(domain)) {
                LOGGER.logBuilderError(String.format(INVALID_ORIGIN_ERROR, domain));
                throw new CorsServiceException(String.format(INVALID_ORIGIN_ERROR, domain));
            }
        }
    }

    /**
     * Updates CORS configuration of specified CORS type in Data Store.
     *
     * @param corsConfigDO CORS configuration to be saved.
     * @return Previously stored CORS configuration.
     * @throws CorsServiceException Thrown if error occurs on updating CORS configuration in Data Store.
     */
    private CorsConfigDO updateCorsConfigurationInDB(CorsConfigDO corsConfigDO) throws CorsServiceException {
        try {
            // The old value is read first so it can be returned for the audit; if this read fails,
            // nothing is written.
            CorsConfigDO oldValue = corsConfigurationStore.getCorsConfiguration(corsConfigDO.getCorsType());
            corsConfigurationStore.saveCorsConfiguration(corsConfigDO);
            return oldValue;
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, String.format(SAVE_EXCEPTION, e.getMessage()));
            throw new CorsServiceException(String.format(SAVE_EXCEPTION, e.getMessage()), e);
        }
    }

    /**
     * update sameSite attribute of cookies.
     *
     * @param sameSite New sameSite value.
     * @param interfaceType Interface type to update.
     * @throws CorsServiceException Thrown if the update fails in Data Store.
     */

    public void updateSameSite(String sameSite, String interfaceType) throws CorsServiceException {
        try {
            // Both values go to the store without checks here; store failures are wrapped with the
            // same save message used for full configurations.
            corsConfigurationStore.updateSameSite(sameSite,interfaceType);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, String.format(SAVE_EXCEPTION, e.getMessage()));
            throw new CorsServiceException(String.format(SAVE_EXCEPTION, e.getMessage()),e);
        }

    }

    /**
     * Runs the given arguments through invokeAsAdmin.sh; the first argument is the script path,
     * which also appears in error messages, and the command's standard output is returned only on
     * exit code 0.
     */
    private  List<String> executeScript(String... options) throws CommonServerException {
        ShellCommandExecutor cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT,options);
        try {
            if (cmd.execute(CMD_TIME_OUT) == 0) {
                LOGGER.logBuilderFine("The bash script completed successfully. ");
                return cmd.getCommandOutput();
            } else {
                // On a non-zero exit both error and standard output are logged, then the exception
                // carries the standard output list in its message.
                LOGGER.logBuilderError("The bash script  ended with failure: " ,CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()),
                        "\n",CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput()));
                throw new CommonServerException("Error occured while executing the bash script - " +cmd.getCommandOutput());
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Error occurred while executing script", options[0], e);
            throw new CommonServerException("Error occurred while executing script." + options[0], e);
        }
    }
}
