/*
 * Declares the synchronous GWT RPC contract for the administration server. Each method is a call
 * the browser client can make, covering cluster and node restarts, logging levels and log
 * collection, certificate stores, licensing, out-of-band network settings and system properties.
 * The client never calls this interface directly: GWT.create on it yields a proxy typed as
 * CasServiceAsync. That interface must declare each method here with the same parameters plus an
 * AsyncCallback, and return void. Declared exceptions are serialized back and delivered to the
 * callback's onFailure, so every parameter, return and exception type must be GWT-serializable.
 */
package com.jaltatia.cas.oamp.client.requests;

import com.jaltatia.cas.ac.client.response.AdminCoreResponse;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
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
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The relative path is appended to the module base URL, so the server-side servlet must be mapped
 * to the same path.
 */
@RemoteServiceRelativePath("cas")
public interface CasService extends RemoteService {
  /**
   * Unlike most methods here, this one declares no checked exception, so callers cannot expect a
   * CommonServerException from it.
   */
  int getSessionExpirationSec();

  ClusterStatusDto getClusterStatus() throws CommonServerException;

  /**
   * UnauthorizedOperationException is declared separately from CommonServerException so callers
   * can tell a refused operation from a server failure.
   */
  AdminCoreResponse stopApplication() throws UnauthorizedOperationException, CommonServerException;

  AdminCoreResponse startApplication() throws UnauthorizedOperationException, CommonServerException;

  ClusterPropertiesDto getClusterProperties() throws CommonServerException;

  AdminCoreResponse restartRemoteNodes() throws CommonServerException, UnauthorizedOperationException;

  /**
   * GWT RPC tells overloads apart by their parameter types, so the async interface needs both
   * restartRemoteNodes variants.
   */
  AdminCoreResponse restartRemoteNodes(boolean forceMode) throws CommonServerException,
      UnauthorizedOperationException;

  AdminCoreResponse restartRemoteNode(String nodeName) throws CommonServerException, UnauthorizedOperationException;

  void restartLocalNode() throws CommonServerException, UnauthorizedOperationException;

  void restartTelportalService() throws CommonServerException, UnauthorizedOperationException;

  /**
   * This overload of restartLocalNode adds the force flag; its void return tells the caller only
   * whether the call succeeded or failed.
   */
  void restartLocalNode(boolean forceMode) throws CommonServerException, UnauthorizedOperationException;

  /**
   * Mappings are keyed by the pair of server address and directory type, the same pair that
   * saveAttributeMappings takes.
   */
  AttributeMappingModel getAttributeMappings(String serverAddress, String directoryType) throws CommonServerException;

  boolean getRestartRequired() throws CommonServerException;

  String saveAttributeMappings(List<LdapAttributeMapping> modifiedAttributes, String serverAddress,
      String directoryType) throws CommonServerException, UnauthorizedOperationException;

  String getClientCertPolicy() throws CommonServerException;

  void saveClientCertPolicySettings(String policyName, String policyValue) throws CommonServerException,
      UnauthorizedOperationException;

  String getOampCertPolicy() throws CommonServerException;

  String getWeblmServerUrl() throws CommonServerException;

  String getLicenseErrorMode() throws CommonServerException;

  String getLicenseErrorCategory() throws CommonServerException;

  LicenseStatusDto getFullLicenseStatus() throws CommonServerException;

  List<FeatureDto> getLicensedFeatures() throws CommonServerException;

  /**
   * Defaults are keyed per bundle, and setLoggingLevel, getLoggingLevel and resetLoggingLevels
   * work on the same bundle names.
   */
  Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> getDefaultLogLevels() throws CommonServerException;

  AdminCoreResponse setLoggingLevel(LoggerConstants.BundleName bundleName, LoggerConstants.LogLevel logLevel)
      throws CommonServerException, UnauthorizedOperationException;

  LoggerConstants.LogLevel getLoggingLevel(final LoggerConstants.BundleName bundleName) throws CommonServerException;

  AdminCoreResponse resetLoggingLevels() throws CommonServerException, UnauthorizedOperationException;

  /**
   * The archive name given here is the one isLogArchivePresent checks; clearCollectLogsLock takes
   * no name.
   */
  String collectLogs(final String archiveName, final String archivePassword) throws CommonServerException,
      UnauthorizedOperationException;

  void clearCollectLogsLock() throws CommonServerException;

  Boolean isLogArchivePresent(final String archiveName) throws CommonServerException;

  Boolean isLogAnonymizationEnabled() throws CommonServerException;

  /**
   * Declares only CommonServerException, while setCertIdentityValidation below also declares
   * UnauthorizedOperationException.
   */
  void setLogAnonymization(final Boolean enableLogAnonymization) throws CommonServerException;

  Boolean isCertIdentityValidationDisabled() throws CommonServerException;

  /**
   * A true argument turns validation off, which matches the sense of
   * isCertIdentityValidationDisabled.
   */
  void setCertIdentityValidation(boolean disableCertIdentityValidation) throws CommonServerException,
      UnauthorizedOperationException;

  String getDeploymentType() throws CommonServerException;

  List<String> getRequiredServiceStatus() throws CommonServerException;

  AdminCoreResponse setApplicationProperties(final ApplicationPropertiesDto propertiesDto)
      throws CommonServerException, UnauthorizedOperationException;

  ApplicationPropertiesDto getApplicationProperties() throws CommonServerException;

  void configureCertificates(final CertManagementDto configurationParam) throws CommonServerException;

  /**
   * This remote variant takes a NodeStatusDto, while the other remote certificate calls identify
   * the node by a String.
   */
  void configureCertificatesRemotely(NodeStatusDto selectedNode, final CertManagementDto configurationParam)
      throws CommonServerException;

  void configureLicenseCertificate(CertManagementDto configurationParam) throws CommonServerException;

  void configureServiceabilityAgent(CertManagementDto configurationParam) throws CommonServerException;

  CertManagementDto getCertificateManagementSettings() throws CommonServerException;

  void updateCertificateManagementSettings(CertManagementDto certificateManagement) throws CommonServerException;

  /**
   * The CSR store, keystore and truststore each have a list call, a delete by alias and a resync
   * call.
   */
  List<KeystoreItemDto> getCSRItems() throws CommonServerException;

  List<KeystoreItemDto> getKeystoreItems() throws CommonServerException;

  List<KeystoreItemDto> getTruststoreItems() throws CommonServerException;

  void deleteCSRItem(String alias) throws CommonServerException;

  void deleteKeystoreItem(String alias) throws CommonServerException;

  void deleteTruststoreItem(String alias) throws CommonServerException;

  void resyncCSRs() throws CommonServerException;

  void resyncTruststore() throws CommonServerException;

  void resyncKeystore() throws CommonServerException;

  KeystoreItemDetailsDto getKeystoreItemDetails(String alias) throws CommonServerException;

  /**
   * Returns a list of certificate details for one alias, where the keystore counterpart returns a
   * single object.
   */
  List<CertificateDetailsDto> getTruststoreItemDetails(String alias) throws CommonServerException;

  /**
   * shouldOverwrite is sent together with the whole list of interface assignments, so it applies
   * to every item in that list.
   */
  void assignCertificates(boolean shouldOverwrite,
      List<AssignInterfaceItemDto> assignInterfaceItems) throws CommonServerException;

  List<DisplayInterfaceItemDto> getInterfaceDetails() throws CommonServerException;

  List<DisplayInterfaceItemDto> getInterfaceDetailsFromSelectedNode(String clusterNodeName)
      throws CommonServerException;

  void configureLicenseCertificateRemotely(String selectedNode, CertManagementDto configurationParam)
      throws CommonServerException;

  void configureServiceabilityAgentRemotely(String selectedNode, CertManagementDto configurationParam)
      throws CommonServerException;

  String getAuthPublicKey() throws CommonServerException;

  void setAuthPublicKey(String authPublicKey) throws CommonServerException;

  String getLocalIPAddress() throws CommonServerException;

  /**
   * With a Component argument, this overload of getInterfaceDetails returns one detail object
   * instead of the list returned by the no-argument form.
   */
  KeystoreItemDetailsDto getInterfaceDetails(Component component) throws CommonServerException;

  KeystoreItemDetailsDto getInterfaceDetailsFromSelectedNode(String clusterNodeName, Component component)
      throws CommonServerException;

  /**
   * Identifies the target by the selectedIfItemIP string rather than by cluster node name.
   */
  void assignCertificatesToSelectedNode(String selectedIfItemIP, List<AssignInterfaceItemDto> assignInterfaceItems)
      throws CommonServerException;

  /**
   * Retention settings are written and read as one object, and hasLogRetentionConfigured reports a
   * Boolean without fetching them.
   */
  void setLogRetention(LogRetentionSettings retentionSettings) throws CommonServerException;

  LogRetentionSettings getLogRetention() throws CommonServerException;

  LogScheduleSettings getLogScheduleSettings() throws CommonServerException;

  AdminCoreResponse setLogScheduleSettings(LogScheduleSettings settings) throws CommonServerException;

  /**
   * cancelCurrentTask is passed through to the server, and the result comes back as an
   * AdminCoreResponse.
   */
  AdminCoreResponse cancelLogSchedule(boolean cancelCurrentTask) throws CommonServerException;

  Boolean hasLogRetentionConfigured() throws CommonServerException;

  /**
   * Returns a single OOB settings object, whereas getAllOOBProperties returns a list.
   */
  OOBPropertiesDto getOOBProperties() throws CommonServerException;

  List<OOBNetworkInterface> getListOfInterfaces() throws CommonServerException;

  List<OOBPropertiesDto> getAllOOBProperties() throws CommonServerException;

  void saveOOBProperties(OOBPropertiesDto oob) throws CommonServerException, UnauthorizedOperationException;

  // Applies the firewall rules.
  String applyFirewallRules(OOBPropertiesDto oob) throws CommonServerException, UnauthorizedOperationException;

  Boolean isUseSystemCerts() throws CommonServerException;

  void setUseSystemCerts(final Boolean enabled) throws CommonServerException;

  /**
   * Also declares IOException, so the failure callback may receive it as well as
   * CommonServerException.
   */
  String generateConfigurationFile(String config) throws CommonServerException, IOException;

  /**
   * No checked exception is declared for this call.
   */
  Boolean isHideSpacesCalling();

  String getSystemName() throws CommonServerException;

  void setSystemName(String systemName) throws CommonServerException;

  /**
   * Targets one node by name, as restartRemoteNode does.
   */
  AdminCoreResponse reconnectSpacesGatewayWebsocket(String nodeName) throws CommonServerException;
}
