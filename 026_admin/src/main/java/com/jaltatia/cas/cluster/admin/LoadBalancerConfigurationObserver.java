package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.cors.dao.CorsConfigurationStore;
import com.jaltatia.cas.cors.dao.CorsType;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;

/**
 * Special observer for the Nginx/Load Balancer configurations. Responsible for updating the list of Nginx
 * sticky sessions load-balancing routes. Encapsulating these methods in an observer is fairly clean
 * since the observer, by definition, observes all changes in cluster configurations, consumers of
 * the notification need to ask the observer to update cluster configurations prior to applying
 * all changes.
 */
public class LoadBalancerConfigurationObserver implements ConfigurationChangesObserver {
	
	//US installed (Y/N)
	private static final String US_INSTALLED_Y = "y";

	// Logger for LoadBalancerConfigurationObserver
	private static final Logger LOGGER = LoggerManager
			.getLogger(LoadBalancerConfigurationObserver.class.getName());
	
	/**
	 * This is static and shared by every observer instance.
	 */
	private static final CorsConfigurationStore corsStore = new CorsConfigurationStore();
	private static final String EXPIRES_ATTRIBUTE =  "expires=";

	private Set<ClusterServer> currentConfig;
	private String currentFrontEndFqdn;
	private int currentFrontEndPort;
	private boolean currentVerifyHostName;
	private String currentSeedNode;
	private final ClusterStore clusterStore;
	private final ClusterServer localNode;
	private final ConfigurationStore configurationStore;
    private final String tempFileName;
	private final String confFileName;
	private final String tempKeycloakFileName;
	private final String confKeycloakFileName;
	private final String keycloakAdminFileName;
    private Set<ClusterServer> newConfig;
	private String newFrontEndFqdn;
	private int newFrontEndPort;
	private boolean newVerifyHostNames;
	private String seedNode;
	private Map<CorsType, String> currentCorsConfig = new HashMap<>();
	private Map<CorsType, String> newCorsConfig = new HashMap<>();

	private static final String NGINX_CONFIG_DIR = System
			.getProperty("nginx.config.dir", "");
	
	/**
	 * Compared case-insensitively with "y". Any other value leaves out the US upstreams.
	 */
	private static final String US_INSTALLED = System
            .getProperty("com.jaltatia.utilserver.installed", "n");

	/**
	 * This is the nginx max_fails count. FAIL_TIMEOUT is written in seconds; the defaults of 30
	 * and 15 become "max_fails=30 fail_timeout=15s".
	 */
	private static final int MAX_FAILS =
			Integer.getInteger("com.jaltatia.cas.loadbalancer.maxFails", 30);
	private static final int FAIL_TIMEOUT =
			Integer.getInteger("com.jaltatia.cas.loadbalancer.failTimeout", 15);

	private static final String NEW_CONFIG_NULL_MSG = "New configuration is null. Leaving the configuration unchanged.";

	private static final String LOAD_BALANCER_NODE_WEIGHT =
	        Integer.getInteger("com.jaltatia.cas.loadbalancer.localweight", 100).toString();

	private static final String NON_LOAD_BALANCER_WEIGHT =
	        Integer.getInteger("com.jaltatia.cas.loadbalancer.remoteweight", 100).toString();

	private final boolean useNginxTrick;

	/**
	 * Each of these Keycloak prefixes ends mid-directive after "X-Forwarded-Host ". The caller
	 * appends the host, and KEYCLOAK_CONFIG_BACKEND opens with ";" to close that directive.
	 */
	private static final String KEYCLOAK_CONFIG_BASE =
			"location /auth {\n" +
			"    if ($args ~* \"request_uri=\") {\n" +
			"      return 403;\n" +
			"    }\n" +
			"    proxy_set_header Host $server_name;\n" +
			"    proxy_set_header X-Real-IP $remote_addr;\n" +
			"    proxy_set_header X-Forwarded-For $proxy_add_x_forwarded_for;\n" +
			"    proxy_set_header X-Forwarded-Proto $scheme;\n" +
			"    proxy_set_header X-Forwarded-Host ";

	private static final String KEYCLOAK_CONFIG_REALMS_BASE =
			"location /auth/realms {\n" +
			"    if ($args ~* \"request_uri=\") {\n" +
			"      return 403;\n" +
			"    }\n" +
			"    proxy_set_header Host $server_name;\n" +
			"    proxy_set_header X-Real-IP $remote_addr;\n" +
			"    proxy_set_header X-Forwarded-For $proxy_add_x_forwarded_for;\n" +
			"    proxy_set_header X-Forwarded-Proto $scheme;\n" +
			"    add_header Front-End-Https on;\n" +
			"    proxy_set_header X-Forwarded-Host ";

	private static final String KEYCLOAK_CONFIG_RESOURCES_BASE =
			"location /auth/resources {\n" +
					"    proxy_set_header Host $server_name;\n" +
					"    proxy_set_header X-Real-IP $remote_addr;\n" +
					"    proxy_set_header X-Forwarded-For $proxy_add_x_forwarded_for;\n" +
					"    proxy_set_header X-Forwarded-Proto $scheme;\n" +
					"    proxy_set_header X-Forwarded-Host ";

	private static final String KEYCLOAK_CONFIG_BACKEND =
			";\n    proxy_pass  https://keycloak_backend;\n" +
			"}\n";

	private static final String BLOCK_KEYCLOAK_ADMIN =
			"location /auth/admin {\n" +
			"    return 404;\n" +
			"}\n";

	private static final String BLOCK_KEYCLOAK_AUTH =
			"location /auth {\n" +
			"    return 404;\n" +
			"}\n";

	/**
	 * When this is null, the generic writer is used and CORS is never read.
	 */
	private static final String APPLICATION_NAME =
			System.getProperty("application.name");

    /**
     * Observer to react to configuration changes notifications for keeping the Nginx/Load Balancer in sync
     * with the list of serving nodes within the cluster.
     *
     * @param clusterStore  Cluster-wide data store used.
     * @param localNode     Local cluster server; must be included in the set of servers to balance across.
     * @param configurationStore Configuration store.
     */
    public LoadBalancerConfigurationObserver(ClusterStore clusterStore, ClusterServer localNode, ConfigurationStore configurationStore) {
        this(clusterStore, localNode, configurationStore, NGINX_CONFIG_DIR); 
    }

    /**
     * Observer to react to configuration changes notifications for keeping the Nginx/Load Balancer in sync
     * with the list of serving nodes within the cluster.
     *
     * @param clusterStore  Cluster-wide data store used.
     * @param localNode     Local cluster server; must be included in the set of servers to balance across.
     * @param configurationStore Configuration store.
     * @param useNginxTrick Special option for clusters with a single live node to add a
     *                     registered but dead node to the load balanced set.
     */
    public LoadBalancerConfigurationObserver(ClusterStore clusterStore, ClusterServer localNode,
            ConfigurationStore configurationStore, boolean useNginxTrick) {
        this(clusterStore, localNode, configurationStore, NGINX_CONFIG_DIR, useNginxTrick); 
    }

    /**
     * Observer to react to configuration changes notifications for keeping the Nginx/Load Balancer in sync
     * with the list of serving nodes within the cluster.
     *
     * @param clusterStore  Cluster-wide data store used.
     * @param localNode     Local cluster server; must be included in the set of servers to balance across.
     * @param configurationStore Configuration store.
     * @param nginxLocation Directory/file location of the configuration servers-nodes configuration file.
     */
    public LoadBalancerConfigurationObserver(ClusterStore clusterStore, ClusterServer localNode,
                    ConfigurationStore configurationStore, String nginxLocation) {
        this(clusterStore, localNode, configurationStore, nginxLocation, false);
    }

    /**
     * Observer to react to configuration changes notifications for keeping the Nginx/Load Balancer in sync
     * with the list of serving nodes within the cluster.
     *
     * @param clusterStore  Cluster-wide data store used.
     * @param localNode     Local cluster server; must be included in the set of servers to balance across.
     * @param configurationStore Configuration store.
     * @param nginxLocation Directory/file location of the configuration servers-nodes configuration file.
     * @param useNginxTrick Special option for clusters with a single live node to add a
     *                     registered but dead node to the load balanced set.
     */
    public LoadBalancerConfigurationObserver(ClusterStore clusterStore, ClusterServer localNode,
            ConfigurationStore configurationStore, String nginxLocation, boolean useNginxTrick) {
        this.clusterStore = clusterStore;
        this.localNode = localNode;
        this.configurationStore = configurationStore;
        this.useNginxTrick = useNginxTrick;
        this.tempFileName = nginxLocation + File.separator + "server-nodes.tmp";
        this.confFileName = nginxLocation + File.separator + "server-nodes.conf";
        this.tempKeycloakFileName = nginxLocation + File.separator + "keycloak.tmp";
        this.confKeycloakFileName = nginxLocation + File.separator + "keycloak.conf";
        this.keycloakAdminFileName = nginxLocation + File.separator + "keycloak_admin.conf";
    }

    @Override
    public boolean updateConfiguration() {
        try {
            newConfig = getServerNodes();
            // All inputs are staged in the new* fields. Nothing becomes current until
            // configurationChangesApplied runs.
            newFrontEndFqdn = configurationStore.getRestFrontendHost();
			newFrontEndPort = configurationStore.getRestFrontendPort();
			newVerifyHostNames = !configurationStore.isDisableCertIdentityValidation();
			seedNode = configurationStore.getClusterSeedNode();
            return updateLoadBalancerList();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e,
                    new Object[] { "Unable to read cluster configuration from datastore, leaving the configurations unchanged.", e });
        } catch (IOException e) {
            LOGGER.logException(e,
                    new Object[] { "Could not update load balancer nginx configuration file. Leaving the configuration unchanged.", e });
        }
        return false;
    }

    @Override
	public void configurationChangesApplied() {
        // This is the second phase of the update. Values staged by updateConfiguration become
        // current only here, so a caller that skips this will get the same files rewritten on
        // every later update.
        if (newConfig != null && newFrontEndFqdn != null) {
            currentConfig = newConfig;
            currentFrontEndFqdn = newFrontEndFqdn;
			currentFrontEndPort = newFrontEndPort;
			currentVerifyHostName = newVerifyHostNames;
			currentSeedNode = seedNode;
            LOGGER.logBuilderFine(new Object[] { "Configuration changes were applied successfully." });
        } else {
            LOGGER.logBuilderInfo(
                    new Object[] { NEW_CONFIG_NULL_MSG});
        }
        
        // The CORS values are committed even when the node set was null. A failed read in
        // reloadCorsConfiguration leaves newCorsConfig holding its previous value.
        if(APPLICATION_NAME != null && APPLICATION_NAME.equalsIgnoreCase("Jaltatia Aura Device Services")) {
			currentCorsConfig.clear();
			currentCorsConfig.putAll(newCorsConfig);
        }
	}

	/**
	 * Retrieve full list of current servers that make up the cluster.
	 * 
	 * @return Set of current live servers in the cluster.
	 * 
	 * @throws CommonDataStoreException on failure to retrieve data from the data store.
	 */
	private Set<ClusterServer> getServerNodes() throws CommonDataStoreException {
	    Set<ClusterServer> serverNodes;
	    if (!configurationStore.isLoadBalancerDisabled()) {
	        serverNodes = clusterStore.getLiveServers(localNode.getServerType());
			processSingleAliveNodeInCluster(serverNodes);
        } else {
	        serverNodes = new HashSet<>();
        }

	    // The local node is always included. With load balancing disabled the upstreams list only
	    // this node.
	    serverNodes.add(localNode);

	    return serverNodes;
	}

	/**
	 * When only the local node is alive but more nodes are registered in the cluster, adds one of the
	 * registered dead nodes to the set so that Nginx keeps load balancing across more than one node.
	 *
	 * @param serverNodes Set of live server nodes already provided. It will be updated with a dead node
	 *                    if only the local node is alive.
	 * @throws CommonDataStoreException Cluster store query failed.
	 */
    private void processSingleAliveNodeInCluster(Set<ClusterServer> serverNodes) throws CommonDataStoreException {
		// Runs only when exactly the local node is alive and more nodes are registered. The dead
		// node added is the first one the registered set yields, so which one is picked depends on
		// that set's iteration order.
		if (!useNginxTrick) {
			return;
		}

		Set<ClusterServer> registeredNodes = clusterStore.getClusterServers(localNode.getServerType());
		if (serverNodes.size() == 1 && serverNodes.contains(localNode) && registeredNodes.size() > serverNodes.size()) {
            LOGGER.logBuilderInfo(new Object[] {"Single Node ", localNode.getServerIpAddress(), " is available; adding a dead node to trick NGinx and continue to use Load Balancing"});
			registeredNodes.stream()
					.filter(clusterServer -> !serverNodes.contains(clusterServer))
					.findFirst()
					.ifPresent(serverNodes::add);

		}
	}

    /**
     * Builds the upstream file for the named application. Unlike writeLoadBalancerNodes, its
     * sticky cookies carry an expiry and a SameSite value taken from the CORS SERVICE setting, or
     * "None" when none has been read yet.
     */
    private void writeLoadBalancerNodesForAADS() throws IOException {
		String sameSiteValue = newCorsConfig.get(CorsType.SERVICE) == null ? "None":newCorsConfig.get(CorsType.SERVICE);
        String sameSite =  "sameSite="+sameSiteValue;
        LOGGER.logBuilderFine(new Object[] { "Same site value ",sameSiteValue});
        OutputStreamWriter tempFileWriter = null;
        File tempFile = new File(tempFileName);
        try {
            tempFileWriter =
                new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8);
            tempFileWriter.write("# Autogenerated load balancing file configuration\n");
            tempFileWriter.write("# File generated on ");
            tempFileWriter.write(getCurrentDate());
            tempFileWriter.write("\n\n");
			// AMM Alias
			tempFileWriter.write("upstream amm-servers-sticky {\n");
			tempFileWriter.write("    sticky hash=sha1 path=/ secure httponly "+getExpires()+" "+sameSite+";\n");
			writeServerList(newConfig, tempFileWriter,"8448");
			tempFileWriter.write("}\n\n");

			tempFileWriter.write("upstream amm-servers-sticky-hash {\n");
			// Consistent hashing on $bsidvar keeps requests with the same value on the same node
			// as nodes join or leave.
			tempFileWriter.write("    hash $bsidvar consistent;\n");
			writeServerList(newConfig, tempFileWriter,"8448");
			tempFileWriter.write("}\n\n");
			tempFileWriter.write("upstream amm-servers {\n");
			writeServerList(newConfig, tempFileWriter,"8448");
			tempFileWriter.write("}\n\n");

			//Check if US installed
			if(US_INSTALLED_Y.equalsIgnoreCase(US_INSTALLED)) {
				// US Alias 8458
				tempFileWriter.write("upstream us-servers-sticky-8458 {\n");
				tempFileWriter.write("    sticky hash=sha1 path=/ secure httponly "+getExpires()+" "+sameSite+";\n");
				writeServerList(newConfig, tempFileWriter,"8458");
				tempFileWriter.write("}\n\n");
				// US Alias 8468
				tempFileWriter.write("upstream us-servers-sticky-8468 {\n");
				// The 8468 upstreams leave out "secure", so their sticky cookie is also sent over
				// plain HTTP.
				tempFileWriter.write("    sticky hash=sha1 path=/ httponly "+getExpires()+" "+sameSite+";\n");
				writeServerList(newConfig, tempFileWriter,"8468");
				tempFileWriter.write("}\n\n");
	        	tempFileWriter.write("upstream us-servers-sticky-8458-seed {\n");
	        	tempFileWriter.write("    sticky hash=sha1 path=/ secure httponly "+getExpires()+" "+sameSite+";\n");
	        	writeSeedServerList(tempFileWriter,"8458");
				tempFileWriter.write("}\n\n");
				tempFileWriter.write("upstream us-servers-sticky-8468-seed {\n");
	        	tempFileWriter.write("    sticky hash=sha1 path=/ httponly "+getExpires()+" "+sameSite+";\n");
	        	writeSeedServerList(tempFileWriter,"8468");
				tempFileWriter.write("}\n\n");
			}

            tempFileWriter.write("proxy_ssl_name ");
            tempFileWriter.write(newFrontEndFqdn);
            tempFileWriter.write(";\n\n");
            tempFileWriter.write("proxy_ssl_verify ");
            tempFileWriter.write(newVerifyHostNames ? "on":"off");
            tempFileWriter.write(";\n");
            // The writer is closed before the copy so that the conf file only receives complete
            // content. If any write fails, the existing conf file is left untouched.
            tempFileWriter.close();

			LOGGER.fine("Copy file finished");
            FileUtils.copyFile(tempFile, new File(confFileName));
        } finally {
            CommonUtils.closeSafely(tempFileWriter);
            // The temp file is removed whether or not the copy succeeded.
            FileUtils.deleteQuietly(tempFile);
        }
    }

    /**
     * Both /auth/admin and /auth return 404. nginx picks the longest matching prefix, so
     * /auth/realms and /auth/resources are still proxied.
     */
    private void updateKeycloakConfig() throws IOException {
		OutputStreamWriter tempFileWriter = null;
		File tempKeycloakFile = new File(tempKeycloakFileName);
		try {
			tempFileWriter =
					new OutputStreamWriter(new FileOutputStream(tempKeycloakFile), StandardCharsets.UTF_8);
			tempFileWriter.write(BLOCK_KEYCLOAK_ADMIN);
			tempFileWriter.write(BLOCK_KEYCLOAK_AUTH);
			tempFileWriter.write(KEYCLOAK_CONFIG_REALMS_BASE);
			tempFileWriter.write(newFrontEndFqdn.toLowerCase());
			// The port is omitted for 443 only. For example, front end "Host.Lan" with port 8443
			// gives "host.lan:8443", and with port 443 it gives "host.lan".
			if(newFrontEndPort != 443) {
				tempFileWriter.write(":"+newFrontEndPort);
			}
			tempFileWriter.write(KEYCLOAK_CONFIG_BACKEND);
			tempFileWriter.write(KEYCLOAK_CONFIG_RESOURCES_BASE);
			tempFileWriter.write(newFrontEndFqdn.toLowerCase());
			if(newFrontEndPort != 443) {
				tempFileWriter.write(":"+newFrontEndPort);
			}
			tempFileWriter.write(KEYCLOAK_CONFIG_BACKEND);
			tempFileWriter.close();
			FileUtils.copyFile(tempKeycloakFile, new File(confKeycloakFileName));
		} finally {
			CommonUtils.closeSafely(tempFileWriter);
			FileUtils.deleteQuietly(tempKeycloakFile);
		}
	}

	/**
	 * The whole /auth tree goes to a separate admin file, with X-Forwarded-Host always pinned to
	 * port 8445 whatever the front-end port is.
	 */
	private void updateKeycloakAdminConfig() throws IOException {
		OutputStreamWriter tempFileWriter = null;
		File tempKeycloakFile = new File(tempKeycloakFileName);
		try {
			tempFileWriter =
					new OutputStreamWriter(new FileOutputStream(tempKeycloakFile), StandardCharsets.UTF_8);
			tempFileWriter.write(KEYCLOAK_CONFIG_BASE);
			tempFileWriter.write(newFrontEndFqdn.toLowerCase());
			tempFileWriter.write(":8445");
			tempFileWriter.write(KEYCLOAK_CONFIG_BACKEND);
			tempFileWriter.close();
			FileUtils.copyFile(tempKeycloakFile, new File(keycloakAdminFileName));
		} finally {
			CommonUtils.closeSafely(tempFileWriter);
			FileUtils.deleteQuietly(tempKeycloakFile);
		}
	}

	private void writeServerList(Set<ClusterServer> serverNodes,
			OutputStreamWriter tempFileWriter, String port) throws IOException {
		TreeSet<ClusterServer> sortedNodes = new TreeSet<ClusterServer>(
				(o1, o2) -> o1.getServerIpAddress().compareTo(o2.getServerIpAddress()));
		sortedNodes.addAll(serverNodes);
		tempFileWriter.write("    keepalive 16384;\n");
		for (ClusterServer serverNode : sortedNodes) {
			tempFileWriter.write("    server ");
			tempFileWriter.write(serverNode.getServerIpAddress());
			tempFileWriter.write(":"+port+"  max_fails=");
			tempFileWriter.write(Integer.toString(MAX_FAILS));
			tempFileWriter.write(" fail_timeout=");
			tempFileWriter.write(Integer.toString(FAIL_TIMEOUT));
			tempFileWriter.write("s weight=");
			// The local node is matched by server id, not by IP, to choose its weight. Both
			// weights default to 100, which gives equal balancing.
			if (serverNode.getServerId().equals(localNode.getServerId())) {
				tempFileWriter.write(LOAD_BALANCER_NODE_WEIGHT);
			} else {
				tempFileWriter.write(NON_LOAD_BALANCER_WEIGHT);
			}
			tempFileWriter.write(";\n");
		}
	}

	/**
	 * seedNode is written as the server address. It must already be set by updateConfiguration
	 * before the US upstreams are written, because writing a null string here fails.
	 */
	private void writeSeedServerList(OutputStreamWriter tempFileWriter, String port) throws IOException {
		tempFileWriter.write("    keepalive 16384;\n");
	        tempFileWriter.write("    server ");
	        tempFileWriter.write(seedNode);
	        tempFileWriter.write(":"+port+"  max_fails=");
		tempFileWriter.write(Integer.toString(MAX_FAILS));
		tempFileWriter.write(" fail_timeout=");
		tempFileWriter.write(Integer.toString(FAIL_TIMEOUT));
		tempFileWriter.write("s weight=");
		if (seedNode.equals(localNode.getServerId())) {
			tempFileWriter.write(LOAD_BALANCER_NODE_WEIGHT);
		} else {
			tempFileWriter.write(NON_LOAD_BALANCER_WEIGHT);
		}
		tempFileWriter.write(";\n");
	}

    /**
     * Update the load balancer nodes list in the Nginx configuration file in case of changes.
     *
     * @return True if a change is detected and updated. False if no update is required since no changes were detected.
     *         Also false if no new configuration has been read yet.
     *
     * @throws IOException on I/O failure to read or write configuration files.
     */
    private boolean updateLoadBalancerList() throws IOException {
		boolean reloadCors = false;
		if(APPLICATION_NAME != null && APPLICATION_NAME.equalsIgnoreCase("Jaltatia Aura Device Services")) {
			reloadCors = reloadCorsConfiguration();
		}
        if (!reloadCors && currentConfig != null && currentConfig.equals(newConfig) &&
				CommonUtils.equalsOrBothNull(currentFrontEndFqdn, newFrontEndFqdn) &&
				currentFrontEndPort == newFrontEndPort &&
				CommonUtils.equalsOrBothNull(currentSeedNode, seedNode) &&
				newVerifyHostNames == currentVerifyHostName ) {
            LOGGER.logBuilderFine(new Object[] { "Proxy configuration and server nodes list matches current configuration; no change to proxy config: ", newConfig });
            return false;
        }
        
        // This null check comes after the change check. With currentConfig also null the first
        // test fails, and we stop here rather than writing "null" into the files.
        if (newConfig == null || newFrontEndFqdn == null) {
            LOGGER.logBuilderInfo(new Object[] { NEW_CONFIG_NULL_MSG });
            return false;
        }
        
        LOGGER.logBuilderWarn(new Object[] { "Detected change to configuration; updating proxy configuration." });
        LOGGER.logBuilderWarn(new Object[] { "Old node set:", currentConfig });
        LOGGER.logBuilderWarn(new Object[] { "New node set:", newConfig });
        LOGGER.logBuilderWarn(new Object[] { "Old front-end FQDN:", currentFrontEndFqdn });
        LOGGER.logBuilderWarn(new Object[] { "New front-end FQDN:", newFrontEndFqdn });
		LOGGER.logBuilderWarn(new Object[] { "Old front-end Port:", currentFrontEndPort });
		LOGGER.logBuilderWarn(new Object[] { "New front-end Port:", newFrontEndPort });
		LOGGER.logBuilderWarn(new Object[] { "Old hostname verification:", currentVerifyHostName });
		LOGGER.logBuilderWarn(new Object[] { "New hostname verification:", newVerifyHostNames });


		if(APPLICATION_NAME != null && APPLICATION_NAME.equalsIgnoreCase("Jaltatia Aura Device Services")) {
			writeLoadBalancerNodesForAADS();
		} else {
			writeLoadBalancerNodes();
		}

		// The two Keycloak writers share one temp file name and each deletes it when done. They
		// must run one after the other and never concurrently.
		updateKeycloakConfig();
		updateKeycloakAdminConfig();

		return true;
    }

    private void writeLoadBalancerNodes() throws IOException {
		OutputStreamWriter tempFileWriter = null;
		File tempFile = new File(tempFileName);
		try {
			tempFileWriter =
					new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8);
			tempFileWriter.write("# Autogenerated load balancing file configuration\n");
			tempFileWriter.write("# File generated on ");
			tempFileWriter.write(getCurrentDate());
			tempFileWriter.write("\n\n");
			// AMM Alias
			tempFileWriter.write("upstream amm-servers-sticky {\n");
			// SameSite is fixed to None here and no expiry is given, so the cookie lasts for the
			// session.
			tempFileWriter.write("    sticky hash=sha1 path=/ secure sameSite=None httponly;\n");
			writeServerList(newConfig,tempFileWriter, "8448");
			tempFileWriter.write("}\n\n");

			tempFileWriter.write("upstream amm-servers-sticky-hash {\n");
			tempFileWriter.write("    hash $bsidvar consistent;\n");
			writeServerList(newConfig, tempFileWriter, "8448");
			tempFileWriter.write("}\n\n");
			tempFileWriter.write("upstream amm-servers {\n");
			writeServerList(newConfig, tempFileWriter,"8448");
			tempFileWriter.write("}\n\n");

			//Check if US installed
			if(US_INSTALLED_Y.equalsIgnoreCase(US_INSTALLED)) {
				// US Alias 8458
				tempFileWriter.write("upstream us-servers-sticky-8458 {\n");
				tempFileWriter.write("    sticky hash=sha1 path=/ secure httponly;\n");
				writeServerList(newConfig, tempFileWriter,"8458");
				tempFileWriter.write("}\n\n");
				// US Alias 8468
				tempFileWriter.write("upstream us-servers-sticky-8468 {\n");
				tempFileWriter.write("    sticky hash=sha1 path=/ httponly;\n");
				writeServerList(newConfig, tempFileWriter,"8468");
				tempFileWriter.write("}\n\n");
				tempFileWriter.write("upstream us-servers-sticky-8458-seed {\n");
				tempFileWriter.write("    sticky hash=sha1 path=/ secure httponly;\n");
				writeSeedServerList(tempFileWriter, "8458");
				tempFileWriter.write("}\n\n");
				tempFileWriter.write("upstream us-servers-sticky-8468-seed {\n");
				tempFileWriter.write("    sticky hash=sha1 path=/ httponly;\n");
				writeSeedServerList(tempFileWriter, "8468");
				tempFileWriter.write("}\n\n");
			}

			tempFileWriter.write("proxy_ssl_name ");
			tempFileWriter.write(newFrontEndFqdn);
			tempFileWriter.write(";\n\n");
			tempFileWriter.write("proxy_ssl_verify ");
			tempFileWriter.write(newVerifyHostNames ? "on":"off");
			tempFileWriter.write(";\n");
			tempFileWriter.close();


			FileUtils.copyFile(tempFile, new File(confFileName));
		} finally {
			CommonUtils.closeSafely(tempFileWriter);
			FileUtils.deleteQuietly(tempFile);
		}
    }
    
    /**
     * Only the SERVICE key is ever stored, so the loop runs once. While currentCorsConfig is
     * empty, containsValue is false and short-circuits before the get, so the first read counts as
     * a change. On a datastore failure it reports no change and keeps the old staged value.
     */
    private boolean reloadCorsConfiguration() {
    	LOGGER.finest("Starting to check new cors configuration.... ");
    	boolean updated= false;
    	
			try {
				newCorsConfig.put(CorsType.SERVICE,corsStore.getCorsConfiguration(CorsType.SERVICE).getSameSite().value);
			} catch (CommonDataStoreException e) {
	            LOGGER.logException(e, new Object[] { "unable to get new cors configuration ", e});
	            return updated;
			}
        LOGGER.logBuilderFine(new Object[] { "Old config "+currentCorsConfig });
        LOGGER.logBuilderFine(new Object[] { "new  config "+newCorsConfig });
    	for(String value: newCorsConfig.values()) {
    		if(currentCorsConfig.containsValue(value)  && currentCorsConfig.get(CorsType.SERVICE).equals(newCorsConfig.get(CorsType.SERVICE)) ) {
    			LOGGER.logBuilderInfo(new Object[] {"Cors CONFIG_NOT_CHNAGED", value});
    		}else {
    			LOGGER.logBuilderWarn(new Object[] {"Cors CONFIG_CHANGED , New Set", value});
    			LOGGER.logBuilderWarn(new Object[] {"Old set: ", currentCorsConfig.get(CorsType.SERVICE)});
    			updated= true;
    		}
    	}
    	
    	
    	return updated;
    }


    /**
     * Every write stamps a new date, so the file content always differs. Change detection
     * therefore uses the fields, not the file content.
     */
    protected String getCurrentDate() {
        return new Date().toString();
    }

	/**
	 * The sticky cookie expires one hour after it is set.
	 */
	private String getExpires() {
		return EXPIRES_ATTRIBUTE+"1h";
	}

}
