/*
 * REST endpoints for reading and changing the automatic system backup settings. GET loads the
 * stored settings and adds the password rules printed by the validatePassword.sh script. POST
 * checks the password with the same script, rejects missing values, saves the settings, and then
 * asks the cluster singleton node and every other live node to reschedule their backup audit. That
 * request goes to the /rescheduleAutomaticBackup endpoint, using the token held in
 * AutomaticBackupComponentHandler.
 */
package com.jaltatia.cas.automaticbackup.resources;

import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.automaticbackup.audit.AutomaticBackupComponentHandler;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.AutoBackupConfigParams;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * Automatic backup resources
 * 
 *
 */

@RolesAllowed({ "ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE" })
@Path("/systembackup/details/")
@Produces(MediaType.APPLICATION_JSON)
public class AutomaticSystemBackupResources {
	
	// setBackupDetails binds its query parameters to BACKUP_FILE_PASSWORD, BACKUP_START_DATE,
	// BACKUP_AUDIT_INTERVAL and MAX_BACKUP_COUNT.
	public static final String BACKUP_FILE_PASSWORD = "backup_file_password";
	public static final String BACKUP_FILE_LOCATION = "backup_file_location";
	public static final String BACKUP_START_DATE = "backup_start_date";
	public static final String BACKUP_AUDIT_INTERVAL = "backup_interval";
	public static final String LAST_BACKUP_TIME = "last_backup_time";
	public static final String LAST_BACKUP_STATUS = "last_backup_status";
	public static final String MAX_BACKUP_COUNT = "max_backup_count";
	
	private static final String APPLICATION_NAME = System.getProperty("application.name");
	private static final String SCRIPTS_DIR= System.getProperty("scripts.dir");
	private static final String VALIDATE_PASSWORD = SCRIPTS_DIR + "/validatePassword.sh";
	// APP_ID is resolved once when the class loads. rescheduleAudit uses it to pick both the URL
	// path and the cluster role whose live servers are notified.
	private static final Applications APP_ID = Applications.getByLongName(APPLICATION_NAME);
	private static final Logger LOGGER = LoggerManager.getLogger(AutomaticSystemBackupResources.class.getName());
	private static final String INVALID_INPUTS = "invalid inputs";
	// The port falls back to 8447 when the property is not set. Every reschedule URL uses this
	// port, including the one for the singleton node.
	private static final String INTER_COMMUNICATION_PORT = System
            .getProperty("com.jaltatia.cas.intercommunication.port", "8447");
	
	/**
	 * Max Command timeout a command can run
	 */
	private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600000L);

	@GET
	public Response getBackupDetails()
	{
		LOGGER.logBuilderFine("Automatic SystemBackup Resources GET invoked");

		try {	
			AutoBackupConfigParams config = StoresHolder.getSystemAutoBackupDaoStore().getSystembackupDetails();
			// The "passwordrules" argument makes the script print the rules. Exit code 0 attaches
			// them joined with "<br>". Any other exit code returns the settings without rules.
			ShellCommandExecutor cmd = new ShellCommandExecutor(VALIDATE_PASSWORD, "passwordrules");
			
			if (cmd.execute(CMD_TIME_OUT) == 0) {
				config.setPasswordRules(getStringFromListOfStrings(cmd.getCommandOutput(), "<br>"));
			}
			return Response.ok(config).build();
		} catch (CommonDataStoreException | IOException e) {
			// Both a datastore failure and a script I/O failure end as a 500 response with a
			// generic message.
			LOGGER.logBuilderError("Exception while getting system backup configuration ", e, e.getMessage());
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity("Exception while getting information").build();
		}
	}
	
	
	@POST
	@RolesAllowed({ "ADMIN", "SERVICEADMIN" })
	@Consumes(MediaType.APPLICATION_JSON)
	public Response setBackupDetails(@QueryParam(BACKUP_FILE_PASSWORD) String filePassword, @QueryParam(BACKUP_START_DATE) long startDateInMs,
			@QueryParam(BACKUP_AUDIT_INTERVAL) int auditInterval, @QueryParam(MAX_BACKUP_COUNT) int maxBackupCount) throws Exception
	{
		LOGGER.logBuilderFine("Automatic SystemBackup Resources POST invoked: startDateInMs=", startDateInMs, 
				", maxBackupCount = ", maxBackupCount,
				", auditInterval=", auditInterval, 
				", startDateInMs= ", startDateInMs);		
		 
		SecurityServiceAdapter securityServiceAdapter = new SecurityServiceAdapter();
		// backupPassword holds the plain value that gets validated. filePassword keeps the value
		// as received.
		String backupPassword = filePassword;
		
		//We'll try to decrypt only if it is encrypted.
		try {
			// Only an encrypted value is passed through decrypt, and a plain value is validated
			// as given.
			if (securityServiceAdapter.isEncrypted(filePassword)) {
				backupPassword = securityServiceAdapter.decrypt(filePassword);
			}
			ShellCommandExecutor cmd = new ShellCommandExecutor(VALIDATE_PASSWORD, "validate", backupPassword);
			// Only exit code 1 counts as a rejected password, and the script's output lines,
			// joined by newlines, become the 400 body. Other non-zero codes fall through to the
			// input checks.
			if (cmd.execute(CMD_TIME_OUT) == 1) {
				return Response.status(Status.BAD_REQUEST)
						.entity(getStringFromListOfStrings(cmd.getCommandOutput(), "\n")).build();
			}
		} catch(IOException e)
		{
			LOGGER.logException(e, "Failed to validate the password ", e.getMessage());
			return Response.status(Status.INTERNAL_SERVER_ERROR).entity("Exception while validating the password")
					.build();
		}

		// This check runs after password validation. A zero start date or zero max count is
		// rejected, but auditInterval is not checked, so an interval of 0 is saved.
		if (CommonUtils.isStringNullOrEmpty(filePassword) || startDateInMs == 0 || maxBackupCount == 0) {
			LOGGER.error(INVALID_INPUTS);
			return Response.status(Status.BAD_REQUEST).entity(INVALID_INPUTS).build();
		} 
		
		// The password is stored as received, not the value produced by decrypt.
		AutoBackupConfigParams configParams = new AutoBackupConfigParams(filePassword, startDateInMs, auditInterval, 
				maxBackupCount);
		// The object returned by save, not the one built here, is sent back in the response.
		configParams = StoresHolder.getSystemAutoBackupDaoStore().save(configParams);
		 
		  //Re-register the AutomaticBackupAudit on all the servers in the cluster
		 rescheduleAudit();
		 
		 return Response.ok(configParams).build();
		
		
	}
	
	
	/**
	 * Sends the reschedule REST call to the singleton node and to all the other live nodes in the cluster,
	 * notifying them to reschedule the automatic backup audit.
	 */
	private void rescheduleAudit() {
		ClusterStore clusterStore = null;
		try {
			clusterStore = CasOAMStoresHolder.getClusterStore();
			// The singleton token names the server that currently holds the cluster singleton
			// services. That is the node that runs the backup audit.
			String serverId = clusterStore.getSingletonToken("CAS singleton services");
			ClusterServer singletonServerNode = clusterStore.getClusterServer(serverId);

			Set<ClusterServer> clusterServers = new HashSet<>();
			String path = "";
			// An AADS application notifies the "acs" path and the live ACS servers. Any other
			// application uses the "csaconfig" path and the live CSA servers.
			if (APP_ID.equals(Applications.AADS)) {
				path = "acs";
				clusterServers = clusterStore.getLiveServers("ACS");
			} else {
				path = "csaconfig";
				clusterServers = clusterStore.getLiveServers("CSA");
			}

			String requestURL = "https://" + singletonServerNode.getServerFqdn()
					+ ":" + INTER_COMMUNICATION_PORT + "/" + path
					+ "/rescheduleAutomaticBackup";

			ConfigurationStore configStore = StoresHolder.getConfigurationStore();
			String authenticationToken = AutomaticBackupComponentHandler.getInstance().getAuthenticationToken();

			ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
					authenticationToken, configStore.getHostnameVerifier(), true);

			// The singleton node is notified first. A failure here jumps to the outer catch, so no
			// other node is notified.
			factory.getPoster(requestURL, Object.class, String.class).post(null);

			// Notify all the other cluster servers

			for (ClusterServer clusterServer : clusterServers) {
				// The singleton was already notified above, so it is skipped here; this relies on
				// ClusterServer equality.
				if (!clusterServer.equals(singletonServerNode)) {

					requestURL = "https://" + clusterServer.getServerFqdn() + ":"
							+ INTER_COMMUNICATION_PORT + "/" + path + "/rescheduleAutomaticBackup";
					// A failed post to a single node is only logged, and the loop moves on to the
					// remaining servers.
					try {
						factory.getPoster(requestURL, Object.class, String.class).post(null);

					} catch (ServerCommunicationException e) {
						LOGGER.logException(e, "Unable to send send Automatic Backup update audit request to ",
								clusterServer.getServerFqdn(), " - ", e.getMessage());
					}

				}
			}
		} catch (CommonDataStoreException | ServerCommunicationException e) {
			// Errors are only logged, so setBackupDetails still returns 200 with the saved
			// settings even if no node was told to reschedule.
			LOGGER.logException(e, "Exception while trying save Automatic Backup Audit Settings");
		}

	}
	
	private String getStringFromListOfStrings(List<String> listOfStrings, String delimiter){
		Iterator<String> iterator = listOfStrings.iterator();
		// The first element is taken before the loop, so an empty list makes iterator.next() throw
		// NoSuchElementException. For example, ["a","b"] with "<br>" gives "a<br>b".
		StringBuilder strBuilder = new StringBuilder(iterator.next());
		
		while(iterator.hasNext()){
			String string = iterator.next();
			strBuilder.append(delimiter);
			strBuilder.append(string);
		}
		return strBuilder.toString();
		
	}
    
    public static void registerWithApplication(ResourceConfig config) {
        // The package scan registers every resource class in the resources package with Jersey.
        config.packages(AutomaticSystemBackupResources.class.getPackage().getName());
    }

}
