/*
 * Declares the callback-based client calls of a GWT RPC service for application and node restarts,
 * logging levels and log collection, license queries, certificate and keystore handling, and
 * out-of-band network settings. Under GWT's RPC convention, each method takes the arguments of a
 * matching synchronous service method plus a trailing AsyncCallback typed to that method's result.
 * Each call returns at once and later passes the result to onSuccess, or any failure, server
 * exceptions included, to onFailure. The interface keeps no state, and nothing in it orders the
 * replies of calls issued together, so a request that depends on another must be started from the
 * earlier callback.
 */
package com.jaltatia.cas.oamp.client.requests;

import com.jaltatia.cas.ac.client.response.AdminCoreResponse;
import com.jaltatia.cas.ac.common.dto.FeatureDto;
import com.jaltatia.cas.ac.common.dto.LicenseStatusDto;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.dto.CertificateDetailsDto;
import com.jaltatia.cas.common.dto.KeystoreItemDetailsDto;
import com.jaltatia.cas.oamp.client.oob.OOBNetworkInterface;
import com.jaltatia.cas.oamp.common.dto.ApplicationPropertiesDto;
import com.jaltatia.cas.oamp.common.dto.AssignInterfaceItemDto;
import com.jaltatia.cas.oamp.common.dto.AttributeMappingModel;
import com.jaltatia.cas.oamp.common.dto.CertManagementDto;
import com.jaltatia.cas.oamp.common.dto.ClusterPropertiesDto;
import com.jaltatia.cas.oamp.common.dto.ClusterStatusDto;
import com.jaltatia.cas.oamp.common.dto.LdapAttributeMapping;
import com.jaltatia.cas.oamp.common.dto.LogRetentionSettings;
import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;
import com.jaltatia.cas.oamp.common.dto.OOBPropertiesDto;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.dto.DisplayInterfaceItemDto;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * GWT checks when it compiles the client that this interface is named after its synchronous
 * partner plus Async, and that each method here matches one there by name and argument types, so a
 * method added or changed on one side must be changed on the other.
 */
public interface CasServiceAsync {
	
	/**
	 * The callback is typed Integer, the boxed form GWT uses for a numeric result, so onSuccess
	 * receives an object rather than an int.
	 */
	void getSessionExpirationSec(AsyncCallback<Integer> callback);
	
	void getClusterStatus(AsyncCallback<ClusterStatusDto> callback);
	
	/**
	 * Neither stopApplication nor startApplication takes a node name, unlike restartRemoteNode;
	 * the reply is an AdminCoreResponse object passed to onSuccess.
	 */
	void stopApplication(AsyncCallback<AdminCoreResponse> callback);
	
	void startApplication(AsyncCallback<AdminCoreResponse> callback);
	
	void getClusterProperties(AsyncCallback<ClusterPropertiesDto> callback);
	

	/**
	 * Invokes restart on all nodes of cluster.
	 * 
	 * @param callback Method invocation callback
	 */
	void restartRemoteNodes(AsyncCallback<AdminCoreResponse> callback);

	/**
	 * Will invoke restart on all nodes of cluster.
	 *
	 * @param callback Method invocation callback
	 */
	void restartRemoteNodes(boolean force, AsyncCallback<AdminCoreResponse> callback);

	/**
	 * Invokes restart on input node (JVM instance)
	 * 
	 * @param fullyQualifiedNodeName The (DNS, host, node) fully qualified name of node
	 * @param callback Method invocation callback
	 */
	void restartRemoteNode(String fullyQualifiedNodeName, AsyncCallback<AdminCoreResponse> callback);

	/**
	 * Invokes application restart only on local node
	 * 
	 * @param callback Method invocation callback
	 */
	void restartLocalNode(AsyncCallback<AdminCoreResponse> callback);

	/**
	 * Triggers application restart on the local node
	 *
	 * @param callback Method invocation callback
	 */
	void restartLocalNode(boolean techSupportMode, AsyncCallback<AdminCoreResponse> callback);

	/**
	 * Restarts telportal service on current node.
	 * @param callback Method invocation callback
	 */
	void restartTelportalService(AsyncCallback<AdminCoreResponse> callback);
	
	/**
	 * Reads by a user type and one server name, whereas saveAttributeMappings writes with both an
	 * LDAP and a CAS server name, so the two calls do not take matching keys.
	 */
	void getAttributeMappings(String userType, String CasServerName, AsyncCallback<AttributeMappingModel> callback);
	
	void getRestartRequired(AsyncCallback<Boolean> callback);
		
	/**
	 * The reply to a save is a String handed to onSuccess rather than Void.
	 */
	void saveAttributeMappings(List<LdapAttributeMapping> attrMappings, String ldapServerName, String casServerName, AsyncCallback<String> callback);

	void getClientCertPolicy(AsyncCallback<String> callback);
	
	/**
	 * The policy is saved together with a container name, although getClientCertPolicy takes no
	 * argument and returns only the policy String.
	 */
	void saveClientCertPolicySettings(String clientCertPolicy, String containerName, AsyncCallback<Void> callback);
	
	void getOampCertPolicy(AsyncCallback<String> callback);
	
	void getAuthPublicKey(AsyncCallback<String> callback);
	
	void setAuthPublicKey(String publicKey, AsyncCallback<Void> callback);
	
	void getWeblmServerUrl(AsyncCallback<String> callback);
	
	void getLicenseErrorMode(AsyncCallback<String> callback);
	
	void getLicenseErrorCategory(AsyncCallback<String> callback);

	/**
	 * Returns one LicenseStatusDto, in contrast to the String-valued license queries just above.
	 */
	void getFullLicenseStatus(AsyncCallback<LicenseStatusDto> callback);

	void getLicensedFeatures(AsyncCallback<List<FeatureDto>> callback);
	
	/**
	 * Each entry pairs a bundle with a level, the same key and value types that setLoggingLevel
	 * and getLoggingLevel handle one bundle at a time.
	 */
	void getDefaultLogLevels(AsyncCallback<Map<LoggerConstants.BundleName, LoggerConstants.LogLevel>> callback);
    
    /**
     * Sets logging level for CAS BE or CAS FE depending on the provided bundle name.
     *
     * @param bundleName logging level will be set for this bundle
     * @param logLevel new log level to be set
     * @param callback UI callback for this method. 
     */
    void setLoggingLevel(LoggerConstants.BundleName bundleName, LoggerConstants.LogLevel logLevel, AsyncCallback<AdminCoreResponse> callback);
    
    void resetLoggingLevels(AsyncCallback<AdminCoreResponse> callback);
     
    void getLoggingLevel(LoggerConstants.BundleName bundleName, AsyncCallback<LoggerConstants.LogLevel> callback);
       
    void setLogRetention(LogRetentionSettings settings, AsyncCallback<Void> callback);
    
    void getLogRetention(AsyncCallback<LogRetentionSettings> callback);
    
    void setLogScheduleSettings(LogScheduleSettings settings, AsyncCallback<AdminCoreResponse> callback);
    
    void getLogScheduleSettings(AsyncCallback<LogScheduleSettings> callback);
    
    /**
     * The flag is forwarded to the server as given; clearCollectLogsLock is a separate call that
     * takes no arguments.
     */
    void cancelLogSchedule(boolean overrideLogsLockCheck, AsyncCallback<AdminCoreResponse> callback);
    
    void hasLogRetentionConfigured(AsyncCallback<Boolean> callback);
        
    void isLogAnonymizationEnabled(AsyncCallback<Boolean> callback);

    void setLogAnonymization(Boolean enable, AsyncCallback<Void> callback);
        
    /**
     * Both bounds travel as Strings, so any date parsing happens on the server; the reply is a
     * String.
     */
    void collectLogs(String startDateAsString, String endDateAsString, AsyncCallback<String> callback);

    void clearCollectLogsLock(AsyncCallback<Void> callback);

    void isLogArchivePresent(String archiveName, AsyncCallback<Boolean> callback);

	void isCertIdentityValidationDisabled(AsyncCallback<Boolean> callback);

	/**
	 * The parameter is named disable, in the same negative sense as
	 * isCertIdentityValidationDisabled.
	 */
	void setCertIdentityValidation(boolean disable, AsyncCallback<Void> callback);

	void getDeploymentType(AsyncCallback<String> callback);

	void getRequiredServiceStatus(AsyncCallback<List<String>> callback);
    
    void setApplicationProperties(ApplicationPropertiesDto applicationProperties, AsyncCallback<AdminCoreResponse> callback);
    
    void getApplicationProperties(AsyncCallback<ApplicationPropertiesDto> callback);
    
    void configureCertificates(CertManagementDto certManagement, AsyncCallback<Void> callback);
    
    /**
     * Targets a node given as a NodeStatusDto, whereas the remote license and serviceability calls
     * take a fully qualified node name String.
     */
    void configureCertificatesRemotely(NodeStatusDto clusterNode, CertManagementDto certManagement, AsyncCallback<Void> callback);
    
    void configureLicenseCertificate(CertManagementDto certManagement, AsyncCallback<Void> callback);
    
    void configureServiceabilityAgent(CertManagementDto certManagement, AsyncCallback<Void> callback);

    void getCertificateManagementSettings(AsyncCallback<CertManagementDto> callback);
    
    void updateCertificateManagementSettings(CertManagementDto certManagement, AsyncCallback<Void> callback);
    
    /**
     * The CSR, keystore and truststore groups each have a list call, a delete call keyed by a
     * String alias and a resync call with no arguments.
     */
    void getCSRItems(AsyncCallback<List<KeystoreItemDto>> callback);
    
    void getKeystoreItems(AsyncCallback<List<KeystoreItemDto>> callback);
    
    void getTruststoreItems(AsyncCallback<List<KeystoreItemDto>> callback);
    
    void deleteCSRItem(String alias, AsyncCallback<Void> callback);
    
    void deleteKeystoreItem(String alias, AsyncCallback<Void> callback);
    
    void deleteTruststoreItem(String alias, AsyncCallback<Void> callback);
    
    void resyncCSRs(AsyncCallback<Void> callback);
    
    void resyncTruststore(AsyncCallback<Void> callback);
    
    void resyncKeystore(AsyncCallback<Void> callback);
    
    void getKeystoreItemDetails(String alias, AsyncCallback<KeystoreItemDetailsDto> callback);
    
    /**
     * Keystore details arrive as one KeystoreItemDetailsDto, but truststore details arrive as a
     * list of CertificateDetailsDto for a single alias.
     */
    void getTruststoreItemDetails(String alias, AsyncCallback<List<CertificateDetailsDto>> callback);
    
    /**
     * Only this local form takes the makeSecure flag; assignCertificatesToSelectedNode takes a
     * node name and the items but no flag.
     */
    void assignCertificates(boolean makeSecure, List<AssignInterfaceItemDto> assignInterfaceItemDtos, AsyncCallback<Void> callback);
    
    /**
     * Overloaded with the Component form; GWT RPC tells overloads apart by parameter types, and
     * the two return different types, a list of DisplayInterfaceItemDto here and one
     * KeystoreItemDetailsDto there.
     */
    void getInterfaceDetails(AsyncCallback<List<DisplayInterfaceItemDto>> callback);

	/**
	 * Adds a fully qualified node name ahead of the callback and keeps the list result of the
	 * no-argument getInterfaceDetails.
	 */
	void getInterfaceDetailsFromSelectedNode(String fullyQualifiedNodeName,
			AsyncCallback<List<DisplayInterfaceItemDto>> callback);

	void configureLicenseCertificateRemotely(String fullyQualifiedNodeName, CertManagementDto certManagement, AsyncCallback<Void> callback);
	
	void configureServiceabilityAgentRemotely(String fullyQualifiedNodeName, CertManagementDto certManagement, AsyncCallback<Void> callback);

	void getLocalIPAddress(AsyncCallback<String> callback);
	
	void getInterfaceDetails(Component title, AsyncCallback<KeystoreItemDetailsDto> callback);
	
	void getInterfaceDetailsFromSelectedNode(String nodeFullQualifiedName, Component component, AsyncCallback<KeystoreItemDetailsDto> callback);

	void assignCertificatesToSelectedNode(String selectedNodeFullyQualifiedName,
			List<AssignInterfaceItemDto> assignInterfaceItemDtos, AsyncCallback<Void> callback);
	
	void getOOBProperties(AsyncCallback<OOBPropertiesDto> callback);
	
	void getAllOOBProperties(AsyncCallback<List<OOBPropertiesDto>> callback);

	void getListOfInterfaces(AsyncCallback<List<OOBNetworkInterface>> callback);

	void saveOOBProperties(OOBPropertiesDto oobProperties, AsyncCallback<Void> callback);
	
	/**
	 * Takes the same OOBPropertiesDto as saveOOBProperties, but replies with a String instead of
	 * Void.
	 */
	void applyFirewallRules(OOBPropertiesDto oobProperties, AsyncCallback<String> callback);

	void isUseSystemCerts(AsyncCallback<Boolean> callback);
	
	void setUseSystemCerts(Boolean enable, AsyncCallback<Void> callback);

	void generateConfigurationFile(String fileName, AsyncCallback<String> callback);

	void isHideSpacesCalling(AsyncCallback<Boolean> callback);

	/**
	 * The callback parameter is named systemName; it is still the AsyncCallback and receives the
	 * name String on success.
	 */
	void getSystemName(AsyncCallback<String> systemName);

	void setSystemName(String systemName, AsyncCallback<Void> callback);

	void reconnectSpacesGatewayWebsocket(String fullyQualifiedName,
			AsyncCallback<AdminCoreResponse> callback);
}
