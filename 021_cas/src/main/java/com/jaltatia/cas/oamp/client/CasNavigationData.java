/*
 * Builds the console's navigation tree from section items inherited from NavigationData, adding
 * child screens under each section. The list's order is the order in which sections are returned.
 * The certificates section depends on MainAppController.isAuraDecoupled(): only the coupled case
 * adds the certificate management child, and both cases then get the same seven children. Three
 * hidden items are appended last. Each names presenter and view classes by getName(), which
 * CasReflectionService must match by string. The default item is the inherited cluster status
 * token.
 */
package com.jaltatia.cas.oamp.client;

import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.client.nav.NavigationData;
import com.jaltatia.cas.ac.client.nav.NavigationItem;
import com.jaltatia.cas.ac.client.nav.PresenterData;
import com.jaltatia.cas.oamp.client.licensing.LicensingMainPresenter;
import com.jaltatia.cas.oamp.client.licensing.LicensingMainView;
import com.jaltatia.cas.oamp.client.oauth.clients.OAuthClientsPresenter;
import com.jaltatia.cas.oamp.client.oauth.clients.OAuthClientsView;
import com.jaltatia.cas.oamp.client.performance.PerformanceMainPresenter;
import com.jaltatia.cas.oamp.client.performance.PerformanceMainView;

import java.util.ArrayList;
import java.util.List;

/**
 * The console's navigation tree (the GWT.create binding of NavigationDataIF): the screens of the
 * CAS console, grouped under their section items. Licensing, the OAuth clients and the AMM
 * performance screens have no item of their own in NavigationData; they are hidden items here,
 * reached by their history token (#Licensing, #OAuth_Clients, #AMM_Performance).
 */
public class CasNavigationData extends NavigationData {

   /**
    * History token of the hidden OAuth clients item; public so other screens can navigate to it.
    */
   public static final String OAUTH_CLIENTS = "OAuth_Clients";
   /**
    * History token of the hidden performance item.
    */
   public static final String AMM_PERFORMANCE = "AMM_Performance";

   @Override
   public List<NavigationItem> getNavigationList() {
      // A new list and new items on every call, so callers may add to or reorder them without
      // affecting a later call.
      List<NavigationItem> items = new ArrayList<NavigationItem>();

      NavigationItem cluster = getClusterConfiguration();
      cluster.addChildItem(getClusterNodes());
      items.add(cluster);

      NavigationItem serviceControl = getServiceControl();
      serviceControl.addChildItem(getAppManagement());
      serviceControl.addChildItem(getOOBSettings());
      items.add(serviceControl);

      NavigationItem serverConnections = getServerConnections();
      serverConnections.addChildItem(getEnterpriseDirectory());
      serverConnections.addChildItem(getTrustedHosts());
      items.add(serverConnections);
      // Attribute mapping and log management are sections with no child items.
      items.add(getAttrMapping());

      items.add(getLogsManagementCas());

      // Without Aura no certificates are requested from System Manager.
      NavigationItem certificates;
      // The two branches differ only in the parent item they start from and in whether certificate
      // management is its first child.
      if (MainAppController.isAuraDecoupled()) {
         certificates = getCertManagementSettingsWithoutAura();
      } else {
         certificates = getCertManagementSettings();
         certificates.addChildItem(getCertificateManagement());
      }
      // These children are added in both cases, after any certificate management child.
      certificates.addChildItem(getKeystoreManagement());
      certificates.addChildItem(getTruststoreManagement());
      certificates.addChildItem(getCertValidationConfiguration());
      certificates.addChildItem(getCertExpPage());
      certificates.addChildItem(getCertRevocationPage());
      certificates.addChildItem(getTlsConfigurationPage());
      certificates.addChildItem(getAuthSettingsPage());
      items.add(certificates);

      NavigationItem clientAdministration = getClientAdministration();
      clientAdministration.addChildItem(getClientSettings());
      items.add(clientAdministration);

      // The argument is passed through to the inherited builder unchanged.
      items.add(getCorsConfiguration(true));

      NavigationItem pushNotification = getPushNotificationSettings();
      pushNotification.addChildItem(getPushNotificationProviderPage());
      pushNotification.addChildItem(getPushNotificationApplicationPage());
      items.add(pushNotification);

      NavigationItem spaces = getSpacesConfiguration();
      spaces.addChildItem(getSSOSettings());
      items.add(spaces);

      NavigationItem backup = getBackupSettings();
      backup.addChildItem(getAutomaticBackupConfiguration());
      items.add(backup);

      NavigationItem systemParameters = getSystemParameters();
      systemParameters.addChildItem(getParameterConfiguration());
      items.add(systemParameters);

      NavigationItem systemInformation = getSystemInformation();
      systemInformation.addChildItem(getPerformanceMetrics());
      items.add(systemInformation);

      // Class names are taken from getName(), so a renamed presenter or view needs a matching case
      // in CasReflectionService or it will be made as null. The empty third string is passed
      // through unchanged.
      items.add(new NavigationItem("Licensing", FEATURE_MGMT,
            new PresenterData(LicensingMainPresenter.class.getName(), LicensingMainView.class.getName(), ""), false));
      items.add(new NavigationItem("OAuth Clients", OAUTH_CLIENTS,
            new PresenterData(OAuthClientsPresenter.class.getName(), OAuthClientsView.class.getName(), ""), false));
      // The last argument, false, is what separates these three items from the visible sections
      // built above.
      items.add(new NavigationItem("AMM Performance", AMM_PERFORMANCE,
            new PresenterData(PerformanceMainPresenter.class.getName(), PerformanceMainView.class.getName(), ""),
            false));
      return items;
   }

   @Override
   public String getDefaultItem() {
      // Used when no history token selects an item; the token is inherited from NavigationData.
      return CLUSTER_STATUS;
   }
}
