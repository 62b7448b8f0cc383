/*
 * Builds the entries of an administration navigation tree as NavigationItem objects, one factory
 * method per page or group, for subclasses of this abstract class to assemble into a tree. Each
 * entry pairs a localized label from a messages bundle with a string key, and pages also carry a
 * PresenterData naming their presenter, view and optional model classes by fully qualified name.
 * Entries built without PresenterData carry only a label and key; the two methods here that add
 * children use such entries as the parents. Several pages and groups share one key, so a key names
 * an area rather than one item. Two native methods patch the browser's XMLHttpRequest.open to
 * force synchronous requests and later restore it, and they must be called in that order.
 */
package com.jaltatia.cas.ac.client.nav;

import com.jaltatia.cas.ac.client.messages.GeneralMessages;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.client.appmgmt.ApplicationManagementPresenter;
import com.jaltatia.cas.oamp.client.appmgmt.ApplicationManagementView;
import com.jaltatia.cas.oamp.client.attribute.mapping.AttributeMappingConfigView;
import com.jaltatia.cas.oamp.client.attribute.mapping.AttributeMappingPresenter;
import com.jaltatia.cas.oamp.client.auth.AuthSettingsPresenter;
import com.jaltatia.cas.oamp.client.auth.AuthSettingsView;
import com.jaltatia.cas.oamp.client.backupSettings.BackupSettingsPresenter;
import com.jaltatia.cas.oamp.client.backupSettings.BackupSettingsView;
import com.jaltatia.cas.oamp.client.cert.management.CertManagementPresenter;
import com.jaltatia.cas.oamp.client.cert.management.CertManagementView;
import com.jaltatia.cas.oamp.client.cert.management.KeystoreManagementPresenter;
import com.jaltatia.cas.oamp.client.cert.management.KeystoreManagementView;
import com.jaltatia.cas.oamp.client.cert.management.TruststoreManagementPresenter;
import com.jaltatia.cas.oamp.client.cert.management.TruststoreManagementView;
import com.jaltatia.cas.oamp.client.cert.settings.ClientCertSettingsPresenter;
import com.jaltatia.cas.oamp.client.cert.settings.ClientCertSettingsView;
import com.jaltatia.cas.oamp.client.cert.validation.CertValidationPresenter;
import com.jaltatia.cas.oamp.client.cert.validation.CertValidationView;
import com.jaltatia.cas.oamp.client.certificateExpiration.CertificateExpirationPresenter;
import com.jaltatia.cas.oamp.client.certificateExpiration.CertificateExpirationView;
import com.jaltatia.cas.oamp.client.certificateRevocation.CertificateRevocationPresenter;
import com.jaltatia.cas.oamp.client.certificateRevocation.CertificateRevocationView;
import com.jaltatia.cas.oamp.client.cluster.ClusterStatusPresenter;
import com.jaltatia.cas.oamp.client.cluster.ClusterStatusView;
import com.jaltatia.cas.oamp.client.cors.CorsAdminPresenter;
import com.jaltatia.cas.oamp.client.cors.CorsAdminView;
import com.jaltatia.cas.oamp.client.cors.CorsServicePresenter;
import com.jaltatia.cas.oamp.client.cors.CorsServiceView;
import com.jaltatia.cas.oamp.client.ldapMvp.LdapPresenter;
import com.jaltatia.cas.oamp.client.ldapMvp.LdapView;
import com.jaltatia.cas.oamp.client.logging.LogMgmtModel;
import com.jaltatia.cas.oamp.client.logging.LogMgmtPresenter;
import com.jaltatia.cas.oamp.client.logging.LogMgmtView;
import com.jaltatia.cas.oamp.client.messages.AppMgmtMessages;
import com.jaltatia.cas.oamp.client.messages.AuthSettingsMessages;
import com.jaltatia.cas.oamp.client.messages.BackupSettingsMessages;
import com.jaltatia.cas.oamp.client.messages.CertManagementMessages;
import com.jaltatia.cas.oamp.client.messages.CertValidationMessages;
import com.jaltatia.cas.oamp.client.messages.CertificateExpirationMessages;
import com.jaltatia.cas.oamp.client.messages.CertificateRevocationMessages;
import com.jaltatia.cas.oamp.client.messages.ClientCertMessages;
import com.jaltatia.cas.oamp.client.messages.ClusterMessages;
import com.jaltatia.cas.oamp.client.messages.CorsMessages;
import com.jaltatia.cas.oamp.client.messages.LdapMessages;
import com.jaltatia.cas.oamp.client.messages.LogMgmtMessages;
import com.jaltatia.cas.oamp.client.messages.OOBMessages;
import com.jaltatia.cas.oamp.client.messages.PerformanceMetricsMessages;
import com.jaltatia.cas.oamp.client.messages.PushNotificationMessages;
import com.jaltatia.cas.oamp.client.messages.SpacesSSOSettingsMessages;
import com.jaltatia.cas.oamp.client.messages.SystemParametersMessages;
import com.jaltatia.cas.oamp.client.messages.TlsConfigurationMessages;
import com.jaltatia.cas.oamp.client.messages.TrustedHostsMessages;
import com.jaltatia.cas.oamp.client.oob.OOBPresenter;
import com.jaltatia.cas.oamp.client.oob.OOBView;
import com.jaltatia.cas.oamp.client.performanceMetrics.PerformanceMetricsPresenter;
import com.jaltatia.cas.oamp.client.performanceMetrics.PerformanceMetricsView;
import com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationApplicationPresenter;
import com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationApplicationView;
import com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationProviderPresenter;
import com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationProviderView;
import com.jaltatia.cas.oamp.client.spacesSso.SpacesSSOSettingsPresenter;
import com.jaltatia.cas.oamp.client.spacesSso.SpacesSSOSettingsView;
import com.jaltatia.cas.oamp.client.systemParameters.SystemParametersPresenter;
import com.jaltatia.cas.oamp.client.systemParameters.SystemParametersView;
import com.jaltatia.cas.oamp.client.tlsConfiguration.TlsConfigurationPresenter;
import com.jaltatia.cas.oamp.client.tlsConfiguration.TlsConfigurationView;
import com.jaltatia.cas.oamp.client.trustedHostsMvp.TrustedHostsPresenter;
import com.jaltatia.cas.oamp.client.trustedHostsMvp.TrustedHostsView;

/**
 * Builds the items of the navigation tree.
 */
public abstract class NavigationData implements Reflection, NavigationDataIF
{
   // Constants used in navigation tree
   public static final String APPLICATION_MGMT = "Application_Management";
   /**
    * Shared by four entries: the SCSDK and enterprise directory pages and the two label-only LDAP
    * groups, so this key alone does not tell those entries apart.
    */
   public static final String LDAP_MGMT = "LDAP_Configuration";
   public static final String TRUSTED_HOSTS_MGMT = "Trusted_Hosts_Configuration";
   public static final String PERFORMANCE_METRICS = "Performance_Metrics";
   public static final String CERTIFICATE_EXPIRATION = "Certificate_Expiration";
   public static final String BACKUP_SETTINGS = "Backup_settings";
   public static final String SYSTEM_PARAMETERS = "System_parameters";
   public static final String LOG_MGMT = "Logging_Management";
   public static final String FEATURE_MGMT = "Licensing";
   public static final String CLIENT_SETTINGS = "Client_Settings";
   public static final String OOB_SETTINGS = "Out_of_Band_Management";
   /**
    * Used by both the cluster configuration group and the cluster nodes page beneath the same
    * area.
    */
   public static final String CLUSTER_STATUS = "Cluster_Status";
   public static final String ATTR_MAPPINGS = "Modify_Attribute_Mappings";
   public static final String CORS_ADMIN_CONFIGURATION = "CORS_Admin_Configuration";
   /**
    * Keys both the CORS parent group and its service page, while the admin page has its own key.
    */
   public static final String CORS_SERVICE_CONFIGURATION = "CORS_Service_Configuration";
   public static final String CERT_VALIDATION_MGMT = "Certificate_Identity_Validation";
   /**
    * Keys the certificate management group and the request certificate page built by
    * getCertificateManagement.
    */
   public static final String REQUEST_CERTIFICATE = "Request_Certificate";
   /**
    * Keys the keystore page and also the certificate management group built by
    * getCertManagementSettingsWithoutAura.
    */
   public static final String KEYSTORE = "Keystore";
   public static final String TRUSTSTORE = "Truststore";
   public static final String AUTH_KEY_MGMT = "Authorization_Key_Configuration";
   public static final String PUSH_NOTIFICATION_PROVIDER_MGMT = "Push_Notification_Provider_Configuration";
   public static final String PUSH_NOTIFICATION_APPLICATION_MGMT = "Push_Notification_Application_Configuration";
   public static final String SPACES_SSO_SETTINGS = "Spaces_SSO_Settings";
   /**
    * Keys the Spaces configuration group, while the SSO settings page under Spaces uses
    * SPACES_SSO_SETTINGS instead.
    */
   public static final String GATEWAY_SETTINGS = "Spaces_Calling_Gateway_Connection";
   public static final String CERTIFICATE_REVOCATION = "Certificate_Revocation";
   public static final String TLS_CONFIGURATION = "Tls_Configuration";

   /**
    * Shows the page form used throughout: label, key, then PresenterData holding presenter and
    * view class names from getName(), so moving or renaming those classes keeps the stored names
    * in step, and an empty model name, which every page here passes except the log level page.
    */
   protected NavigationItem getCertValidationConfiguration()
   {
      return new NavigationItem(
            CertValidationMessages.INSTANCE.certValidationHeader(),
            CERT_VALIDATION_MGMT,
            new PresenterData(
                  CertValidationPresenter.class.getName(),
                  CertValidationView.class.getName(), ""));
   }

   /**
    * Label-only group sharing CLUSTER_STATUS with getClusterNodes; it has no presenter data.
    */
   protected NavigationItem getClusterConfiguration()
   {
      return new NavigationItem(
         ClusterMessages.INSTANCE.navClusterConfig(),
         CLUSTER_STATUS);
   }

   /**
    * Page entry for cluster nodes, keyed the same as the cluster configuration group.
    */
   protected NavigationItem getClusterNodes()
   {
      return new NavigationItem(
         ClusterMessages.INSTANCE.navClusterNodes(),
         CLUSTER_STATUS,
         new PresenterData(
            ClusterStatusPresenter.class.getName(),
            ClusterStatusView.class.getName(),
            ""));
   }

   /**
    * Application management page; getServiceControl builds a label-only entry under the same
    * APPLICATION_MGMT key.
    */
   protected NavigationItem getAppManagement()
   {
      return new NavigationItem(
         AppMgmtMessages.INSTANCE.navAppMgmt(),
         APPLICATION_MGMT,
         new PresenterData(
            ApplicationManagementPresenter.class.getName(),
            ApplicationManagementView.class.getName(),
            ""));
   }

   /**
    * Same presenter and view as getEnterpriseDirectory; the two differ only in the label source,
    * GeneralMessages here and LdapMessages there.
    */
   protected NavigationItem getScsdkLdapConfiguration() {
      return new NavigationItem(
               GeneralMessages.INSTANCE.navLdap(),
               LDAP_MGMT,
            new PresenterData(
                  LdapPresenter.class.getName(),
                  LdapView.class.getName(),
                  ""));
   }

   /**
    * Enterprise directory page reusing the LDAP presenter and view with an LDAP-specific label.
    */
   protected NavigationItem getEnterpriseDirectory() {
      return new NavigationItem(
               LdapMessages.INSTANCE.navEnterpriseLdap(),
               LDAP_MGMT,
            new PresenterData(
                  LdapPresenter.class.getName(),
                  LdapView.class.getName(),
                  ""));
   }

   /**
    * Same label as getScsdkLdapConfiguration but with no presenter data, so it can stand as a
    * group over the LDAP pages.
    */
   protected NavigationItem getLdapConfigurations() {
      return new NavigationItem(
               GeneralMessages.INSTANCE.navLdap(),
               LDAP_MGMT);
   }

   /**
    * Label-only server connections entry, also keyed LDAP_MGMT.
    */
   protected NavigationItem getServerConnections() {
      return new NavigationItem(
               GeneralMessages.INSTANCE.navServerConnections(),
               LDAP_MGMT);
   }

   /**
    * Returns a two-entry subtree: a label-only log group with the log level page as its only
    * child. Because getLogLevel is called through the protected method, a subclass overriding it
    * also changes the child placed here.
    */
   protected NavigationItem getLogsManagementCas()
   {
      NavigationItem logsMgmtTopLevel = new NavigationItem(
         LogMgmtMessages.INSTANCE.navLogTopElement(),
         LOG_MGMT);
      // Each call makes new entries, so the returned subtree is never shared between callers.
      NavigationItem log = getLogLevel();
      logsMgmtTopLevel.addChildItem(log);
      return logsMgmtTopLevel;
   }

   /**
    * The only entry that names a model class (LogMgmtModel) instead of an empty model name.
    */
   protected NavigationItem getLogLevel()
   {
      return new NavigationItem(
         LogMgmtMessages.INSTANCE.navLogMgmt(),
         LOG_MGMT,
         new PresenterData(
            LogMgmtPresenter.class.getName(),
            LogMgmtView.class.getName(),
            LogMgmtModel.class.getName()));
   }


   /**
    * Unlike the others, the label is a fixed English literal rather than a bundle message, and a
    * fourth boolean argument false is passed; no other entry here uses that constructor form.
    */
   protected NavigationItem getAttrMapping() {
      return new NavigationItem(
            "Attribute Page",
            ATTR_MAPPINGS,
         new PresenterData(
               AttributeMappingPresenter.class.getName(),
               AttributeMappingConfigView.class.getName(),
               ""), false);
   }

   /**
    * Trusted hosts page with its own key and the usual empty model name.
    */
   protected NavigationItem getTrustedHosts() {
      return new NavigationItem(
            TrustedHostsMessages.INSTANCE.navTrustedHosts(),
            TRUSTED_HOSTS_MGMT,
         new PresenterData(
               TrustedHostsPresenter.class.getName(),
               TrustedHostsView.class.getName(),
               ""));
   }

   /**
    * Label-only system information group keyed PERFORMANCE_METRICS, the same key as the
    * performance metrics page.
    */
   protected NavigationItem getSystemInformation()
   {
      return new NavigationItem(
         PerformanceMetricsMessages.INSTANCE.navSystemInformation(),
         PERFORMANCE_METRICS);
   }

   /**
    * Label-only Spaces configuration group keyed GATEWAY_SETTINGS.
    */
   protected NavigationItem getSpacesConfiguration()
   {
      return new NavigationItem(
         SpacesSSOSettingsMessages.INSTANCE.navSpacesConfig(),
         GATEWAY_SETTINGS);
   }

   /**
    * Performance metrics page, a natural child of the system information group since both share a
    * key.
    */
   protected NavigationItem getPerformanceMetrics()
   {
      return new NavigationItem(
         PerformanceMetricsMessages.INSTANCE.navPerformanceMetrics(),
         PERFORMANCE_METRICS,
         new PresenterData(
            PerformanceMetricsPresenter.class.getName(),
            PerformanceMetricsView.class.getName(),
            ""));
   }

   /**
    * Label-only backup group; getAutomaticBackupConfiguration supplies the matching page under the
    * same key.
    */
   protected NavigationItem getBackupSettings() {
	      return new NavigationItem(
	               BackupSettingsMessages.INSTANCE.navBackupSettings(),
	               BACKUP_SETTINGS);
   }

   /**
    * Automatic backup page keyed BACKUP_SETTINGS like its group.
    */
   protected NavigationItem getAutomaticBackupConfiguration() {
      return new NavigationItem(
               BackupSettingsMessages.INSTANCE.navAutomaticBackupConfiguration(),
               BACKUP_SETTINGS,
            new PresenterData(
                  BackupSettingsPresenter.class.getName(),
                  BackupSettingsView.class.getName(),
                  ""));
   }

   /**
    * Label-only system parameters group; getParameterConfiguration gives the page under the same
    * key.
    */
   protected NavigationItem getSystemParameters()
   {
      return new NavigationItem(
         SystemParametersMessages.INSTANCE.navSystemParameters(),
         SYSTEM_PARAMETERS);
   }

   /**
    * Parameter configuration page keyed SYSTEM_PARAMETERS like its group.
    */
   protected NavigationItem getParameterConfiguration()
   {
      return new NavigationItem(
         SystemParametersMessages.INSTANCE.navParameterConfiguration(),
         SYSTEM_PARAMETERS,
            new PresenterData(
                  SystemParametersPresenter.class.getName(),
                  SystemParametersView.class.getName(),
                  ""));
   }

   /**
    * Builds the CORS subtree in place: a label-only parent keyed for the service configuration,
    * then the service page, then optionally the admin page. With includeAdmin false the parent has
    * one child; with true it has two, added service first, then admin.
    */
   protected NavigationItem getCorsConfiguration(boolean includeAdmin)
   {
      NavigationItem corsConfiguration = new NavigationItem(
         CorsMessages.INSTANCE.navCorsConfiguration(),
         CORS_SERVICE_CONFIGURATION);

      // The service page is always added, so the parent never comes back empty.
      NavigationItem corsServiceConfiguration = new NavigationItem
            (CorsMessages.INSTANCE.navCorsServiceConfiguration(),
            CORS_SERVICE_CONFIGURATION,
            new PresenterData(
                  CorsServicePresenter.class.getName(),
                  CorsServiceView.class.getName(),
                  ""));

      corsConfiguration.addChildItem(corsServiceConfiguration);

      // The admin page is added only on request, letting a caller hide admin-side CORS settings.
      if ( includeAdmin )
      {
         // Keyed CORS_ADMIN_CONFIGURATION, so it is the one CORS entry not sharing the service
         // key.
         NavigationItem corsAdminConfiguration = new NavigationItem
            (CorsMessages.INSTANCE.navCorsAdminConfiguration(),
            CORS_ADMIN_CONFIGURATION,
            new PresenterData(
                  CorsAdminPresenter.class.getName(),
                  CorsAdminView.class.getName(),
                  ""));

         corsConfiguration.addChildItem(corsAdminConfiguration);
      }
      return corsConfiguration;
   }

   /**
    * Label-only client administration group; getClientSettings builds the page under the same
    * CLIENT_SETTINGS key.
    */
   protected NavigationItem getClientAdministration() {
      return new NavigationItem(
               GeneralMessages.INSTANCE.navClientAdmin(),
               CLIENT_SETTINGS);
   }

   /**
    * Client settings page keyed like its group.
    */
   protected NavigationItem getClientSettings() {
      return new NavigationItem(
               ClientCertMessages.INSTANCE.clientSettingsHeader(),
               CLIENT_SETTINGS,
            new PresenterData(
                  ClientCertSettingsPresenter.class.getName(),
                  ClientCertSettingsView.class.getName(),
                  ""));
   }

   /**
    * Out-of-band settings page with its own key.
    */
   protected NavigationItem getOOBSettings() {
      return new NavigationItem(
               OOBMessages.INSTANCE.oobSettingsHeader(),
               OOB_SETTINGS,
            new PresenterData(
                  OOBPresenter.class.getName(),
                  OOBView.class.getName(),
                  ""));
   }
   
   /**
    * Label-only service control group sharing APPLICATION_MGMT with the application management
    * page.
    */
   protected NavigationItem getServiceControl()
   {
      return new NavigationItem(
         AppMgmtMessages.INSTANCE.navServiceControl(),
         APPLICATION_MGMT);
   }

   /**
    * Label-only certificate management group keyed REQUEST_CERTIFICATE;
    * getCertManagementSettingsWithoutAura uses the same label with the KEYSTORE key.
    */
   protected NavigationItem getCertManagementSettings() {
      return new NavigationItem(
               CertManagementMessages.INSTANCE.certManagementMenu(),
               REQUEST_CERTIFICATE);
   }

   /**
    * Request certificate page, keyed the same as the group from getCertManagementSettings.
    */
   protected NavigationItem getCertificateManagement() {
      return new NavigationItem(
               CertManagementMessages.INSTANCE.requestCertsMenu(),
               REQUEST_CERTIFICATE,
         new PresenterData(
                  CertManagementPresenter.class.getName(),
                  CertManagementView.class.getName(),
                  ""));
   }

   /**
    * Keystore page; its key is also used by the group from getCertManagementSettingsWithoutAura.
    */
   protected NavigationItem getKeystoreManagement() {
      return new NavigationItem(
               CertManagementMessages.INSTANCE.keystoreMenu(),
               KEYSTORE,
         new PresenterData(
                  KeystoreManagementPresenter.class.getName(),
                  KeystoreManagementView.class.getName(),
                  ""));
   }

   /**
    * Truststore page with its own TRUSTSTORE key.
    */
   protected NavigationItem getTruststoreManagement() {
      return new NavigationItem(
               CertManagementMessages.INSTANCE.truststoreMenu(),
               TRUSTSTORE,
         new PresenterData(
                  TruststoreManagementPresenter.class.getName(),
                  TruststoreManagementView.class.getName(),
                  ""));
   }

   /**
    * Authorization key settings page.
    */
   protected NavigationItem getAuthSettingsPage() {
      return new NavigationItem(
            AuthSettingsMessages.INSTANCE.itemName(),
            AUTH_KEY_MGMT,
         new PresenterData(
               AuthSettingsPresenter.class.getName(),
               AuthSettingsView.class.getName(),
               ""));
   }

   /**
    * Certificate expiration page, labelled from CertificateExpirationMessages.
    */
   protected NavigationItem getCertExpPage() {
      return new NavigationItem(
            CertificateExpirationMessages.INSTANCE.navPerformanceMetrics(),
            CERTIFICATE_EXPIRATION,
         new PresenterData(
               CertificateExpirationPresenter.class.getName(),
               CertificateExpirationView.class.getName(),
               ""));
   }

   /**
    * Certificate revocation page keyed CERTIFICATE_REVOCATION.
    */
   protected NavigationItem getCertRevocationPage() {
      return new NavigationItem(
            CertificateRevocationMessages.INSTANCE.navCRConfigurationAndStatus(),
            CERTIFICATE_REVOCATION,
         new PresenterData(
               CertificateRevocationPresenter.class.getName(),
               CertificateRevocationView.class.getName(),
               ""));
   }

   /**
    * TLS configuration page keyed TLS_CONFIGURATION.
    */
   protected NavigationItem getTlsConfigurationPage() {
      return new NavigationItem(
            TlsConfigurationMessages.INSTANCE.navTlsConfiguration(),
            TLS_CONFIGURATION,
            new PresenterData(
                TlsConfigurationPresenter.class.getName(),
                TlsConfigurationView.class.getName(),
               ""));
   }

   /**
    * Label-only push notification group keyed like the provider page; the application page carries
    * a separate key.
    */
   protected NavigationItem getPushNotificationSettings()
   {
      return new NavigationItem(
         PushNotificationMessages.INSTANCE.itemName(),
         PUSH_NOTIFICATION_PROVIDER_MGMT);
   }

   /**
    * Push notification provider page, sharing its key with the push notification group.
    */
   protected NavigationItem getPushNotificationProviderPage()
   {
      return new NavigationItem(
         PushNotificationMessages.INSTANCE.itemNameProvider(),
         PUSH_NOTIFICATION_PROVIDER_MGMT,
         new PresenterData(
            PushNotificationProviderPresenter.class.getName(),
            PushNotificationProviderView.class.getName(),
            ""));
   }

   /**
    * Push notification application page with its own key, distinct from the provider page and
    * group.
    */
   protected NavigationItem getPushNotificationApplicationPage()
   {
      return new NavigationItem(
         PushNotificationMessages.INSTANCE.itemNameApplication(),
         PUSH_NOTIFICATION_APPLICATION_MGMT,
         new PresenterData(
            PushNotificationApplicationPresenter.class.getName(),
            PushNotificationApplicationView.class.getName(),
            ""));
   }

   /**
    * Spaces SSO settings page keyed SPACES_SSO_SETTINGS.
    */
   protected NavigationItem getSSOSettings() {
      return new NavigationItem(
            SpacesSSOSettingsMessages.INSTANCE.itemName(),
            SPACES_SSO_SETTINGS,
         new PresenterData(
               SpacesSSOSettingsPresenter.class.getName(),
               SpacesSSOSettingsView.class.getName(),
               ""));
   }

   /**
    * Same label as getCertManagementSettings but keyed KEYSTORE, so it sits with the keystore page
    * rather than the request certificate page.
    */
   protected NavigationItem getCertManagementSettingsWithoutAura()
   {
      return new NavigationItem(
         CertManagementMessages.INSTANCE.certManagementMenu(),
         KEYSTORE);
   }

   /**
    * GWT JSNI method whose body runs as JavaScript on the host window ($wnd). It saves the
    * prototype's open as open_orig, then replaces open with a wrapper that passes async as false,
    * so every XMLHttpRequest opened on the page afterwards, GWT RPC included, blocks until it
    * completes. It must run only once before each asyncXMLHttpRequestOpen call: calling it twice
    * would save the wrapper itself as open_orig.
    */
   public static native void syncXMLHttpRequestOpen() /*-{
  $wnd.XMLHttpRequest.prototype.open_orig = $wnd.XMLHttpRequest.prototype.open;

  $wnd.XMLHttpRequest.prototype.open = function(method,url,async,user,password) {
    this.open_orig(method,url,false,user,password);
  };
}-*/;

    /**
     * Restores open from open_orig, so it needs syncXMLHttpRequestOpen to have run first; without
     * that, open_orig is undefined and open would be replaced by undefined, breaking every later
     * request.
     */
    public static native void asyncXMLHttpRequestOpen() /*-{
  $wnd.XMLHttpRequest.prototype.open = $wnd.XMLHttpRequest.prototype.open_orig;
}-*/;
}
