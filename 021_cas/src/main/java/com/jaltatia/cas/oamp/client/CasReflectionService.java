/*
 * Makes console presenters, views and models by fully qualified class name through a String
 * switch, since no runtime reflection is used here. Every call returns a new instance built with
 * the no-argument constructor; nothing is cached. The names must equal what getName() returns for
 * these classes, because CasNavigationData passes getName() values. A name with no case, or null,
 * gives null.
 */
package com.jaltatia.cas.oamp.client;

import com.jaltatia.cas.ac.client.reflect.ReflectionService;

/**
 * The console's ReflectionService (the GWT.create binding of ReflectionService): makes the
 * presenters, views and models that the navigation items name, by class name. It lists every
 * concrete Reflection class of the console; any other name (or none) gives null.
 */
public class CasReflectionService implements ReflectionService {

    @Override
    @SuppressWarnings("unchecked")
    public <T> T newInstance(String className) {
        // Switching on a null String would throw NullPointerException, so null is answered here
        // first.
        if (className == null) {
            return null;
        }
        // Matching is exact and case-sensitive on the full name; a short name or a different
        // package gives the default null.
        switch (className) {
            // The (T) cast is unchecked: if the caller's T does not fit the class named, the
            // ClassCastException appears at the caller's assignment, not here.
            case "com.jaltatia.cas.oamp.client.appmgmt.ApplicationManagementPresenter":
                return (T) new com.jaltatia.cas.oamp.client.appmgmt.ApplicationManagementPresenter();
            case "com.jaltatia.cas.oamp.client.appmgmt.ApplicationManagementView":
                return (T) new com.jaltatia.cas.oamp.client.appmgmt.ApplicationManagementView();
            case "com.jaltatia.cas.oamp.client.attribute.mapping.AttributeMappingConfigView":
                return (T) new com.jaltatia.cas.oamp.client.attribute.mapping.AttributeMappingConfigView();
            case "com.jaltatia.cas.oamp.client.attribute.mapping.AttributeMappingPresenter":
                return (T) new com.jaltatia.cas.oamp.client.attribute.mapping.AttributeMappingPresenter();
            case "com.jaltatia.cas.oamp.client.auth.AuthSettingsPresenter":
                return (T) new com.jaltatia.cas.oamp.client.auth.AuthSettingsPresenter();
            case "com.jaltatia.cas.oamp.client.auth.AuthSettingsView":
                return (T) new com.jaltatia.cas.oamp.client.auth.AuthSettingsView();
            case "com.jaltatia.cas.oamp.client.backupSettings.BackupSettingsPresenter":
                return (T) new com.jaltatia.cas.oamp.client.backupSettings.BackupSettingsPresenter();
            case "com.jaltatia.cas.oamp.client.backupSettings.BackupSettingsView":
                return (T) new com.jaltatia.cas.oamp.client.backupSettings.BackupSettingsView();
            // The certificate screens in CasNavigationData (certificate management, keystore,
            // truststore) each need both their presenter and view case here.
            case "com.jaltatia.cas.oamp.client.cert.management.CertManagementPresenter":
                return (T) new com.jaltatia.cas.oamp.client.cert.management.CertManagementPresenter();
            case "com.jaltatia.cas.oamp.client.cert.management.CertManagementView":
                return (T) new com.jaltatia.cas.oamp.client.cert.management.CertManagementView();
            case "com.jaltatia.cas.oamp.client.cert.management.KeystoreManagementPresenter":
                return (T) new com.jaltatia.cas.oamp.client.cert.management.KeystoreManagementPresenter();
            case "com.jaltatia.cas.oamp.client.cert.management.KeystoreManagementView":
                return (T) new com.jaltatia.cas.oamp.client.cert.management.KeystoreManagementView();
            case "com.jaltatia.cas.oamp.client.cert.management.TruststoreManagementPresenter":
                return (T) new com.jaltatia.cas.oamp.client.cert.management.TruststoreManagementPresenter();
            case "com.jaltatia.cas.oamp.client.cert.management.TruststoreManagementView":
                return (T) new com.jaltatia.cas.oamp.client.cert.management.TruststoreManagementView();
            // Presenter and view cases come in pairs per package, so adding a screen means adding
            // both lines; a presenter made without its view case would get null for the view.
            case "com.jaltatia.cas.oamp.client.cert.settings.ClientCertSettingsPresenter":
                return (T) new com.jaltatia.cas.oamp.client.cert.settings.ClientCertSettingsPresenter();
            case "com.jaltatia.cas.oamp.client.cert.settings.ClientCertSettingsView":
                return (T) new com.jaltatia.cas.oamp.client.cert.settings.ClientCertSettingsView();
            case "com.jaltatia.cas.oamp.client.cert.validation.CertValidationPresenter":
                return (T) new com.jaltatia.cas.oamp.client.cert.validation.CertValidationPresenter();
            case "com.jaltatia.cas.oamp.client.cert.validation.CertValidationView":
                return (T) new com.jaltatia.cas.oamp.client.cert.validation.CertValidationView();
            case "com.jaltatia.cas.oamp.client.certificateExpiration.CertificateExpirationPresenter":
                return (T) new com.jaltatia.cas.oamp.client.certificateExpiration.CertificateExpirationPresenter();
            case "com.jaltatia.cas.oamp.client.certificateExpiration.CertificateExpirationView":
                return (T) new com.jaltatia.cas.oamp.client.certificateExpiration.CertificateExpirationView();
            case "com.jaltatia.cas.oamp.client.certificateRevocation.CertificateRevocationPresenter":
                return (T) new com.jaltatia.cas.oamp.client.certificateRevocation.CertificateRevocationPresenter();
            case "com.jaltatia.cas.oamp.client.certificateRevocation.CertificateRevocationView":
                return (T) new com.jaltatia.cas.oamp.client.certificateRevocation.CertificateRevocationView();
            // The cluster status pair backs the default item that CasNavigationData.getDefaultItem
            // selects.
            case "com.jaltatia.cas.oamp.client.cluster.ClusterStatusPresenter":
                return (T) new com.jaltatia.cas.oamp.client.cluster.ClusterStatusPresenter();
            case "com.jaltatia.cas.oamp.client.cluster.ClusterStatusView":
                return (T) new com.jaltatia.cas.oamp.client.cluster.ClusterStatusView();
            case "com.jaltatia.cas.oamp.client.cors.CorsAdminPresenter":
                return (T) new com.jaltatia.cas.oamp.client.cors.CorsAdminPresenter();
            case "com.jaltatia.cas.oamp.client.cors.CorsAdminView":
                return (T) new com.jaltatia.cas.oamp.client.cors.CorsAdminView();
            case "com.jaltatia.cas.oamp.client.cors.CorsServicePresenter":
                return (T) new com.jaltatia.cas.oamp.client.cors.CorsServicePresenter();
            case "com.jaltatia.cas.oamp.client.cors.CorsServiceView":
                return (T) new com.jaltatia.cas.oamp.client.cors.CorsServiceView();
            case "com.jaltatia.cas.oamp.client.ldapMvp.LdapPresenter":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.LdapPresenter();
            case "com.jaltatia.cas.oamp.client.ldapMvp.LdapView":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.LdapView();
            case "com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LDAPSyncIdentifiedDeletedUserDetailPresenter":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LDAPSyncIdentifiedDeletedUserDetailPresenter();
            case "com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LDAPSyncIdentifiedDeletedUserDetailView":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LDAPSyncIdentifiedDeletedUserDetailView();
            case "com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigPresenter":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigPresenter();
            case "com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigView":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.activedirectory.LdapConfigView();
            case "com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts.AdditionalBaseContextsPresenter":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts.AdditionalBaseContextsPresenter();
            case "com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts.AdditionalBaseContextsView":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.additionalBaseContexts.AdditionalBaseContextsView();
            case "com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory.LdapConfigSecondaryPresenter":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory.LdapConfigSecondaryPresenter();
            case "com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory.LdapConfigSecondaryView":
                return (T) new com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory.LdapConfigSecondaryView();
            // Licensing, OAuth clients and performance main are the classes named by the three
            // hidden items in CasNavigationData, built there with getName().
            case "com.jaltatia.cas.oamp.client.licensing.LicensingMainPresenter":
                return (T) new com.jaltatia.cas.oamp.client.licensing.LicensingMainPresenter();
            case "com.jaltatia.cas.oamp.client.licensing.LicensingMainView":
                return (T) new com.jaltatia.cas.oamp.client.licensing.LicensingMainView();
            // The logging package also has a model class, so its case count is three, not two.
            case "com.jaltatia.cas.oamp.client.logging.LogMgmtModel":
                return (T) new com.jaltatia.cas.oamp.client.logging.LogMgmtModel();
            case "com.jaltatia.cas.oamp.client.logging.LogMgmtPresenter":
                return (T) new com.jaltatia.cas.oamp.client.logging.LogMgmtPresenter();
            case "com.jaltatia.cas.oamp.client.logging.LogMgmtView":
                return (T) new com.jaltatia.cas.oamp.client.logging.LogMgmtView();
            case "com.jaltatia.cas.oamp.client.logging.anonymization.LogsAnonPresenter":
                return (T) new com.jaltatia.cas.oamp.client.logging.anonymization.LogsAnonPresenter();
            case "com.jaltatia.cas.oamp.client.logging.anonymization.LogsAnonView":
                return (T) new com.jaltatia.cas.oamp.client.logging.anonymization.LogsAnonView();
            // Reached only through the hidden OAuth_Clients token, since no visible section lists
            // it.
            case "com.jaltatia.cas.oamp.client.oauth.clients.OAuthClientsPresenter":
                return (T) new com.jaltatia.cas.oamp.client.oauth.clients.OAuthClientsPresenter();
            case "com.jaltatia.cas.oamp.client.oauth.clients.OAuthClientsView":
                return (T) new com.jaltatia.cas.oamp.client.oauth.clients.OAuthClientsView();
            // The OOB package likewise has a model as well as its presenter and view.
            case "com.jaltatia.cas.oamp.client.oob.OOBModel":
                return (T) new com.jaltatia.cas.oamp.client.oob.OOBModel();
            case "com.jaltatia.cas.oamp.client.oob.OOBPresenter":
                return (T) new com.jaltatia.cas.oamp.client.oob.OOBPresenter();
            case "com.jaltatia.cas.oamp.client.oob.OOBView":
                return (T) new com.jaltatia.cas.oamp.client.oob.OOBView();
            // The performance main pair is the target of the hidden AMM_Performance item, separate
            // from the performance metrics pair that follows.
            case "com.jaltatia.cas.oamp.client.performance.PerformanceMainPresenter":
                return (T) new com.jaltatia.cas.oamp.client.performance.PerformanceMainPresenter();
            case "com.jaltatia.cas.oamp.client.performance.PerformanceMainView":
                return (T) new com.jaltatia.cas.oamp.client.performance.PerformanceMainView();
            case "com.jaltatia.cas.oamp.client.performanceMetrics.PerformanceMetricsPresenter":
                return (T) new com.jaltatia.cas.oamp.client.performanceMetrics.PerformanceMetricsPresenter();
            case "com.jaltatia.cas.oamp.client.performanceMetrics.PerformanceMetricsView":
                return (T) new com.jaltatia.cas.oamp.client.performanceMetrics.PerformanceMetricsView();
            case "com.jaltatia.cas.oamp.client.precedence.PrecedenceOrderPresenter":
                return (T) new com.jaltatia.cas.oamp.client.precedence.PrecedenceOrderPresenter();
            case "com.jaltatia.cas.oamp.client.precedence.PrecedenceOrderView":
                return (T) new com.jaltatia.cas.oamp.client.precedence.PrecedenceOrderView();
            case "com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationApplicationPresenter":
                return (T) new com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationApplicationPresenter();
            case "com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationApplicationView":
                return (T) new com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationApplicationView();
            case "com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationProviderPresenter":
                return (T) new com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationProviderPresenter();
            case "com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationProviderView":
                return (T) new com.jaltatia.cas.oamp.client.pushNotificationMvp.PushNotificationProviderView();
            case "com.jaltatia.cas.oamp.client.spacesSso.SpacesSSOSettingsPresenter":
                return (T) new com.jaltatia.cas.oamp.client.spacesSso.SpacesSSOSettingsPresenter();
            case "com.jaltatia.cas.oamp.client.spacesSso.SpacesSSOSettingsView":
                return (T) new com.jaltatia.cas.oamp.client.spacesSso.SpacesSSOSettingsView();
            case "com.jaltatia.cas.oamp.client.systemParameters.SystemParametersPresenter":
                return (T) new com.jaltatia.cas.oamp.client.systemParameters.SystemParametersPresenter();
            case "com.jaltatia.cas.oamp.client.systemParameters.SystemParametersView":
                return (T) new com.jaltatia.cas.oamp.client.systemParameters.SystemParametersView();
            case "com.jaltatia.cas.oamp.client.tlsConfiguration.TlsConfigurationPresenter":
                return (T) new com.jaltatia.cas.oamp.client.tlsConfiguration.TlsConfigurationPresenter();
            case "com.jaltatia.cas.oamp.client.tlsConfiguration.TlsConfigurationView":
                return (T) new com.jaltatia.cas.oamp.client.tlsConfiguration.TlsConfigurationView();
            // Trusted hosts screen classes; the server side of that screen reads the table that
            // TrustedHostsServiceFactory creates.
            case "com.jaltatia.cas.oamp.client.trustedHostsMvp.TrustedHostsPresenter":
                return (T) new com.jaltatia.cas.oamp.client.trustedHostsMvp.TrustedHostsPresenter();
            case "com.jaltatia.cas.oamp.client.trustedHostsMvp.TrustedHostsView":
                return (T) new com.jaltatia.cas.oamp.client.trustedHostsMvp.TrustedHostsView();
            // Unknown names fall through to null rather than an exception, so callers must check
            // the result.
            default:
                return null;
        }
    }
}
