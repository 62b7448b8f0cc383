/*
 * Periodic audit that checks the SM link of this AADS node. Each run first calls the AADS
 * readiness check. If that passes, it sets a Cassandra maintenance flag from a test connection to
 * the CAS database. It then compares the ASM record found for this node's IP and hostname with the
 * values in cas-settings.properties. When they differ, it rewrites the properties file, runs a
 * container restart script, and updates the association flag in AADSServiceFlags.
 */
package com.jaltatia.acs.audit.sm;

import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.flags.AADSServiceFlags;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.dao.cassandra.impl.NodeProbe;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.drs.common.AsmInstance;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.stores.cassandra.Utils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.management.MalformedObjectNameException;

public class AADSSMMonitoringAudit extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(AADSSMMonitoringAudit.class.getName());
    /**
     * If scripts.dir is unset, Java concatenation gives a path starting with "null".
     */
    private static final String RESTART_CONTAINER = System.getProperty("scripts.dir") + File.separator + "restartContainers.sh";
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 120000);
    /**
     * The DAO is fetched once at class load and shared by all instances.
     */
    private static final DrsDAO drsDao = DirectoryInfraProvider.getInstance().getDrsDAOInstance();

    private final String host;
    private final int jmxPort;
    private final String username;
    private final String password;
    private final SessionFactory casSessionFactory;

    /**
     * Constructor.
     *
     * @param name The name of the thread.
     * @param auditManager The owning AuditManager object
     * @param props The properties map of the cluster account
     * @param casSessionFactory The session factory used to test the CAS database connection
     */
    public AADSSMMonitoringAudit(String name, AuditManager auditManager, Properties props, SessionFactory casSessionFactory) {

        super(name, auditManager);
        // Host and JMX port fall back to "localhost" and "7199" when the cluster properties omit
        // them. These fields are used only to build a NodeProbe.
        this.host = Utils.getDatabaseHostFromProps(props, "localhost");
        this.jmxPort = Utils.getDatabaseJmxPortFromProps(props, "7199");
        this.username = Utils.getDatabaseUsernameFromProps(props);
        this.password = Utils.getDatabasePasswordFromProps(props);
        this.casSessionFactory = casSessionFactory;
    }

    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        // Returns a fixed delay of 60 whatever the date.
        return 60;
    }

    @Override
    protected void runAudit() {

        try {
                // If the readiness check throws WSException, both checks after it are skipped for
                // this run, and the flags keep their previous values.
                AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
                checkSMMaintenanceMode();
                checkSMAssociation();
        } catch (WSException e) {
            LOGGER.error("AADSSMMonitoringAudit : Error encountered while checking AADS readiness status", e);
        }
    }

/*---------------------Based on the CAS Database connection, Host MaintenanceMode is checked-------------------------------*/

    private void checkSMMaintenanceMode() {

        LOGGER.finest("Inside checkSMMaintenanceMode mode ");

        try {
            // A successful test clears the maintenance flag. A CommonDataStoreException sets it,
            // so the flag follows the result of the last run.
            casSessionFactory.testConnection();

            // Reset maintenance if Database replied fine
            resetMaintenanceFlag();

        } catch(CommonDataStoreException e)
        {
            LOGGER.logException(e, "Cassandra Database Port 9042 is not open, So could not connect to cassandra");
            LOGGER.info("Raising the cassandra maintainance flag");

            // set the maintenance to true
            raiseMaintenanceFlag();
        }

   }
   private void checkSMAssociation(){

       LOGGER.logBuilderFinest("Checking SM AADS Association");
        try {
            InetAddress addr=InetAddress.getLocalHost();
            String aadsIp = ClusterConstants.LOCAL_IP_ADDRESS;
            String aadsHostname = addr.getCanonicalHostName();
            List<String> aadsAddresses = new ArrayList<>();
            aadsAddresses.add(aadsIp);
            aadsAddresses.add(aadsHostname);

            // The lookup uses both the local IP and the canonical hostname, so an ASM record keyed
            // by either one can match.
            AsmInstance asmInstance = drsDao.findAsmDetailsForAADS(aadsAddresses);
            String asmAssetIp = null;
            String asmMAPHostName = null;
            // A null result leaves both values null, which later takes the disassociated branch.
            if(null != asmInstance)
            {
                asmAssetIp = asmInstance.getAssetIp();
                asmMAPHostName = asmInstance.getMgmtAccessPointHostName();

            }

           Properties casSettingsProperties = Utils.loadConfigProperties("cas-settings.properties");
           // The host defaults to null. A null host makes the case-insensitive comparison below
           // false, so it counts as a change.
           String propMAPHostName = Utils.getSessionMgrDBHostFromProps(casSettingsProperties, null);
            // The SM DB host is read whether or not local Cassandra is enabled.
            if (AADSUtils.isAADSLocalCassandraEnabled()) {
                // Local cassandra and hosted on SM
                LOGGER.logBuilderFinest("LOCAL Cassandra Enable and SM Db host : " + host);
            }

            String propAssetIp = Utils.getAssetHostFromProps(casSettingsProperties, "localhost");


            LOGGER.logBuilderFinest("ASM DB values - ASM Asset IP : ", asmAssetIp, ", ASM Access Point Host Name : ",asmMAPHostName);
            LOGGER.logBuilderFinest("CAS Settings values - Asset IP : ", propAssetIp, ", Access Point Host Name : ",propMAPHostName);
            // Both ASM values must be non-empty. For example, an ASM record with an asset IP but
            // no access point hostname is treated as disassociated.
            if(!CommonUtils.isAnyStringsNullOrEmpty(asmAssetIp,asmMAPHostName))
            {
                // The comparison ignores case. For example, asset IP values "HOST-A" and "host-a"
                // match and leave the file unchanged.
                if(asmAssetIp.equalsIgnoreCase(propAssetIp) && asmMAPHostName.equalsIgnoreCase(propMAPHostName)) {
                    // ASM IP and Host name associated is same as the one present in cas-settings
                    LOGGER.logBuilderInfo("AADS SM Association has no changes.");
                    resetSmAadsAssociationFlag();
                }
                else {
                    // SM is associated to ASM but SM deatils are different from that of SM propeties file present in AADS
                    raiseSmAadsAssociationFlag();
                    // The ASM values replace smMgmtHost and assetHost in memory, and the updated
                    // properties are then written back to cas-settings.properties before the
                    // restart.
                    Utils.setPropertyValue(casSettingsProperties, "smMgmtHost", asmMAPHostName);
                    Utils.setPropertyValue(casSettingsProperties, "assetHost", asmAssetIp);
                    Utils.updateConfigProperties("cas-settings.properties", casSettingsProperties);
                    // The flag is set back to true only if restartContainer returns. If it throws
                    // IOException, the catch below logs it and the flag stays false until a later
                    // run.
                    restartContainer();
                    resetSmAadsAssociationFlag();
                }
            }
            else {
                // AADS is disassociated with SM
                LOGGER.logBuilderFinest("AADS SM is disassociated");
                // No properties are rewritten here. The association flag is set to false on each
                // run while the ASM record is missing or incomplete.
                raiseSmAadsAssociationFlag();
            }
        } catch (CommonDataStoreException | IOException e) {
            // IOException can come from the local host lookup, the properties update or the
            // restart script. Each one ends this check for the current run.
            LOGGER.logException(e, "Exception occured while checking the AADS SM Association");
        }
    }

    protected void restartContainer() throws IOException {
        // run the container restart script; a successful return means no restart happened
        ShellCommandExecutor cmd = new ShellCommandExecutor(RESTART_CONTAINER);
        // The script's error output is logged on both paths; neither path throws, so the caller
        // always continues to the flag reset.
        if (cmd.execute(CMD_TIME_OUT) == 0) {
            LOGGER.logBuilderError("Restart configuration script has completed but no restart occurred. Service should be manually restarted.", CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()));
        } else {
            LOGGER.logBuilderError("Restart containers ended with failure: ", CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()));
        }
    }

    private void raiseMaintenanceFlag() {
        //set the maintenace mode to true
        AADSServiceFlags.setCassandraMaintenanceFlag(true);
        LOGGER.logBuilderInfo("set the cassandra-maintenance-flag to true in AADSServiceFlags ");
    }

    private void resetMaintenanceFlag() {
        // reset the maintenace mode to false
        AADSServiceFlags.setCassandraMaintenanceFlag(false);
        LOGGER.logBuilderInfo("set the cassandra-maintenance-flag to false in AADSServiceFlags ");
    }

    private void raiseSmAadsAssociationFlag() {
        // "Raise" sets the association flag to false, meaning not associated. The reset method
        // sets it to true.
        AADSServiceFlags.setSmAadsAssociationFlag(false);
        LOGGER.logBuilderInfo("setting the sm-aads-association-status-flag to false in AADSServiceFlags ");
    }

    private void resetSmAadsAssociationFlag() {
        AADSServiceFlags.setSmAadsAssociationFlag(true);
        LOGGER.logBuilderInfo("setting the sm-aads-association-status-flag to true in AADSServiceFlags ");
    }

    protected   NodeProbe getNodeProbe() throws MalformedObjectNameException, IOException {
        LOGGER.logBuilderFine("Creating NodeProbe for host : ", host, ",  jmxPort : ", jmxPort, ", username : ", username);
        // Uses the connection values that the constructor read from the cluster properties. The
        // password is passed to the probe but left out of the log line above.
        return new NodeProbe(host, jmxPort, username, password);
    }

}
