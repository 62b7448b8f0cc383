package com.jaltatia.acs.services.drs.core;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Audit class to clean the multiple LDAP details from data store. We get details of all the ldap configured. Sort it in ascending order based
 * on the last modified time stamp. Keep the last element in the sorted list and remove the rest from data store
 *
 */
public class RemoveDuplicateLdapAudit extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(RemoveDuplicateLdapAudit.class.getName());

    /**
     * This is resolved once at class load. If scripts.dir is unset, the path starts with the text
     * "null".
     */
    private static final String RESTART_CONTAINER = System.getProperty("scripts.dir")
            + File.separator + "restartContainers.sh";
    /**
     * Timeout handed to the shell executor. It falls back to 120000 when the property is missing
     * or not a valid long.
     */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 120000L);
    private static final long AUDIT_INTERVAL = 30L;
    /**
     * The store is taken when the audit is constructed, not looked up again on each run.
     */
    private final ConfigurationStore configStore = StoresHolder.getConfigurationStore();

    /**
     * Constructor of the audit which cleans the multiple ldap entries in data store
     * 
     * @param name
     * @param auditManager
     */
    public RemoveDuplicateLdapAudit(String name, AuditManager auditManager) {
        super(name, auditManager);
    }

    @Override
    protected long getNextAuditDelay(Date arg0) throws AuditDelayException {
        return AUDIT_INTERVAL;
    }

    @Override
    protected void runAudit() {
        try {
            LOGGER.logBuilderInfo("Starting duplicate LDAP removal audit");
            Map<String, Long> dataMap = new HashMap<>();
            //Get all server configuration details. This returns all the authentication servers
            List<ServerConfigParams> configParams = DirectoryInfraProvider.getInstance()
                    .getAuthServerConfiguration();
            //This audit needs to run if there are more than one ldaps configured
            if (configParams.size() > 1) {
                // This branch runs only with two or more auth servers. With zero or one, nothing
                // is deleted and no restart happens.
                for (ServerConfigParams configParam : configParams) {
                    String serverId = configParam.getServerId();
                    LOGGER.logBuilderFinest("Key for one of the multiple auth ldaps ,", serverId);
                    //For each server id get all the attributes mappings. Will have one row that has the last modified 
                    //timestamp. Populate a map with evert unique server Id and last modified time stamp
                    List<LdapAttribute> attributes = DirectoryInfraProvider.getInstance()
                            .getAttributeMappings(serverId);
                    // Only the first mapping's timestamp is read. An empty mapping list or a null
                    // timestamp throws before any deletion, so the run ends with the datastore
                    // untouched.
                    Long timeStamp = attributes.get(0).getModifiedTimestamp();
                    LOGGER.logBuilderFinest("Timestamp for the server id  ,", serverId, " is ", timeStamp);
                    // Keyed by server id, so an id that appears twice keeps only its last
                    // timestamp.
                    dataMap.put(serverId, timeStamp);
                }
                //Get all the elements of the map into a list
                Set<Map.Entry<String, Long>> set = dataMap.entrySet();
                // Ties in timestamp keep HashMap iteration order, so which of two equally recent
                // servers survives is not fixed.
                List<Map.Entry<String, Long>> listOfServerId = new ArrayList<Map.Entry<String, Long>>(set);
                //Sort the list based on the time stamp in ascending order, 
                //so that the most recently modified entry comes last.
                Collections.sort(listOfServerId, new Comparator<Map.Entry<String, Long>>() {
                    @Override
                    public int compare(Map.Entry<String, Long> one, Map.Entry<String, Long> two) {
                        // Sorting is ascending, so the newest entry ends up last.
                        return one.getValue().compareTo(two.getValue());
                    }
                });
                //Iterate through every element of the list and delete the attributes from data store  except the 
                //last element which has latest time stamp
                int index = 0;
                // Example: with 3 servers, entries 0 and 1 are deleted. After the second deletion
                // 3 - 2 = 1, the loop stops, and the newest server is kept.
                for (Map.Entry<String, Long> entry : listOfServerId) {
                    LOGGER.logBuilderFinest("Deleting the ldap details  ,", entry.getKey());
                    //delete attribute mapping for the server id 
                    configStore.getLdapAttrMappingStore().deleteAllAttributes(entry.getKey());
                    //delete the corresponding authentication key 
                    configStore.removeServerConfiguration(entry.getKey());
                    // For each id the attribute mappings are removed before the server
                    // configuration.
                    index++;
                    LOGGER.logBuilderInfo("Restarting AADS as deleted a ldap,", entry.getKey());
                    // The container restart happens once, after the loop, rather than once per
                    // deleted server.
                    if ((listOfServerId.size() - index) == 1) {
                        //only the element that needs to be retained is left. 
                        //Its time to stop the loop
                        break;
                    }
                }
                //restart container so that the changes take effect
                restartContainer();
            } else {
                LOGGER.logBuilderInfo("No multiple authentication LDAPs exists so not performing clean up");
            }
        } catch (RuntimeException | IOException | CommonDataStoreException e) {
            // A failure partway through leaves the servers already deleted removed and skips the
            // restart. The next run works on whatever remains.
            LOGGER.logException(e, "Unable to remove duplicate server entries from datastore.", e);
        }
    }

    /**
     * Executes script that restarts containers
     * 
     * @throws IOException
     */
    protected void restartContainer()
            throws IOException {
        // Runs the restart script and waits up to CMD_TIME_OUT. Both outcomes are logged together
        // with the script's error output.
        ShellCommandExecutor cmd = new ShellCommandExecutor(RESTART_CONTAINER);
        if (cmd.execute(CMD_TIME_OUT) == 0) {
            LOGGER.logBuilderError(
                    "Restart configuration script has completed but no restart occurred. Service should be manually restarted.",
                    CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()));
        } else {
            LOGGER.logBuilderError("Restart containers ended with failure: ",
                    CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()));
        }
    }
}
