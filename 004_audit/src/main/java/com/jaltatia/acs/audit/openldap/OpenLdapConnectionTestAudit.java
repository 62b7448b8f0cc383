package com.jaltatia.acs.audit.openldap;

import com.jaltatia.acs.flags.AADSServiceFlags;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Implementation of Open ldap Connection Audit.
 *
 */
public class OpenLdapConnectionTestAudit extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(OpenLdapConnectionTestAudit.class.getName());
    private static final String LOCAL_HOST = "localhost";
    private static final String LOCALHOST_IP = "127.0.0.1";
    private static final String LOCALHOST_IPV6 = "[::1]";

    public OpenLdapConnectionTestAudit(String name, AuditManager auditManager) {
        super(name, auditManager);
    }
    public void runAudit() {
        boolean isOpenLdapUp = testOpenLdapConnection();
        LOGGER.finest("running audit for open ldap");
        if (isOpenLdapUp) {
            AADSServiceFlags.setOpenLdapConnectionStatusFlag(true);
            LOGGER.finest("Open Ldap test successfull");
        } else {
            AADSServiceFlags.setOpenLdapConnectionStatusFlag(false);
            LOGGER.finest("Open Ldap is Down");
        }
    }

    /**
     * Returns true when no configuration matches the local host, so a host without a local entry
     * reports the connection as up. Returns false when the local host cannot be resolved or the
     * LDAP test throws NamingException.
     */
    public boolean testOpenLdapConnection() {
        String serverId = null;
        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            List<ServerConfigParams> serverConfigParams = DirectoryInfraProvider.getInstance().getServerConfigurations();
            // The list is scanned in order and the first match wins, so later duplicates are never
            // tested. The localhost check is a prefix test, so an FQDN such as
            // "localhost.localdomain" also counts as local.
            ServerConfigParams serverConfig = serverConfigParams.stream().
                    filter(e -> e.getFqdn().equals(inetAddress.getHostAddress())
                            || e.getFqdn().equals(inetAddress.getHostName())
                            || e.getFqdn().startsWith(LOCAL_HOST)
                            || e.getFqdn().equals(LOCALHOST_IP)
                            || e.getFqdn().equals(LOCALHOST_IPV6)).findFirst().orElse(null);
            if(serverConfig == null){
                return true;
            } else{
                serverId = serverConfig.getServerId();
            }
        } catch (UnknownHostException e) {
            LOGGER.logException(e, " Error getting local host ", e);
            return false;
        }
        Map<String, DirectoryService> directoryServiceMap = DirectoryInfraProvider.getInstance().getDirectoryServiceMap();
        // The map is keyed by server ID, using the value taken from the matched configuration.
        DirectoryService dirService = directoryServiceMap.get(serverId);
        try {
            dirService.testLdapConnection();
            return true;
        }catch (NamingException e) {
            LOGGER.logException(e, " Error in testing ldap connection ", e);
            return false;
        }
    }
    public long getNextAuditDelay(Date date) throws AuditDelayException {
        // Fixed interval between runs; the date argument is ignored.
        return 120;
    }

}
