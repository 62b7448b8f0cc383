/*
 * Builds the Jersey application served under /acs. The constructor sets security system
 * properties, obtains the default service factory, and then registers filters, features, scanned
 * packages, JSON providers and resource classes on this ResourceConfig. A nested HK2 binder takes
 * that same factory and exposes each service it returns as an injectable singleton under a
 * contract type, skipping null ones. It also binds a request-scoped ProxyHostInfo. Several
 * resources register themselves through static calls that receive this application, some also
 * receiving a service from the factory, so the factory has to be obtained before any of them run.
 */
package com.jaltatia.acs;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.audit.rest.ws.resource.BlockUnblockServerResource;
import com.jaltatia.acs.audit.rest.ws.resource.SMResource;
import com.jaltatia.acs.common.AcsJsonProvider;
import com.jaltatia.acs.core.ACSServiceFactory;
import com.jaltatia.acs.datalayer.helper.PersonCorrelator;
import com.jaltatia.acs.exceptions.CSRFExceptionMapperImpl;
import com.jaltatia.acs.filter.ApplicationFilter;
import com.jaltatia.acs.ldap.ACSLDAPSyncResource;
import com.jaltatia.acs.overload.OverloadControllerService;
import com.jaltatia.acs.readiness.feature.AutoConfigServiceReadinessFilterFeature;
import com.jaltatia.acs.services.contacts.core.ContactService;
import com.jaltatia.acs.services.contacts.core.SearchService;
import com.jaltatia.acs.services.directory.core.DirectoryService;
import com.jaltatia.acs.services.oauth.core.OAuthService;
import com.jaltatia.acs.services.oauth.test.OAuthTestService;
import com.jaltatia.acs.services.picture.core.PictureService;
import com.jaltatia.acs.services.userService.core.iface.UserServiceIface;
import com.jaltatia.acs.services.webdeployment.core.WebDeploymentFileSaverService;
import com.jaltatia.acs.services.zangcfg.rest.ws.resource.SpacesAuraSettingsSyncResource;
import com.jaltatia.acs.services.zangcfg.rest.ws.resource.SpacesSyncResource;
import com.jaltatia.acs.utils.AadsServiceChecker;
import com.jaltatia.cas.automaticbackup.audit.AutomaticBackupRescheduleResource;
import com.jaltatia.cas.automaticbackup.resources.AutomaticSystemBackupResources;
import com.jaltatia.cas.certificate.notification.service.resources.CertificateExpirationNotifyResources;
import com.jaltatia.cas.certificate.revocation.service.resource.CertificateRevocationAuditResource;
import com.jaltatia.cas.certificate.revocation.service.resource.CertificateRevocationResource;
import com.jaltatia.cas.cluster.service.resources.ClusterServiceResource;
import com.jaltatia.cas.common.csrf.exception.CSRFExceptionInterface;
import com.jaltatia.cas.common.csrf.feature.CSRFFilterFeature;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient;
import com.jaltatia.cas.filetransfer.resource.FileTransferResource;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.nodetool.repair.audit.NodetoolRepairResource;
import com.jaltatia.cas.notification.client.NotificationClient;
import com.jaltatia.cas.notification.longpoll.jersey.LongPollManager;
import com.jaltatia.cas.performancemetrics.service.resources.PerformanceMetricsResource;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.security.util.SecurityServiceUtil;
import com.jaltatia.cas.session.http.BrowserSessionMgmtResource;
import com.jaltatia.cas.session.http.HTTPSessionMgmtResource;
import com.jaltatia.cas.session.provider.ProxyHostInfo;
import com.jaltatia.cas.session.provider.ProxyHostInfoFactory;
import com.jaltatia.cas.spaces.sso.service.resource.SpacesSSOResource;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.systemproperty.resources.SystemPropertiesResource;
import com.jaltatia.cas.tlsconfiguration.resources.TLSConfigurationResource;
import com.jaltatia.cas.usersync.ws.resource.UserSyncResource;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import javax.ws.rs.ApplicationPath;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.message.GZipEncoder;
import org.glassfish.jersey.process.internal.RequestScoped;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.EncodingFilter;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;

@ApplicationPath("/acs")
public class ACSApplication extends ResourceConfig
	{
		/**
		 * The logger is created once, when the class loads, and its configuration path is read
		 * from a JVM system property at that moment.
		 */
		private static final Logger LOGGER = LoggerManager.initializeLogger(ACSApplication.class.getName(), "ACS", "com.jaltatia.acs", System.getProperty("com.jaltatia.acs.logger.configuration"));

		public ACSApplication()
		{
			LOGGER.warn("Initialized CLF Logging");

			// Security system properties are set before the service factory is obtained and before
			// any resource or filter is registered.
			SecurityServiceUtil.setSecuritySystemProperties();
			// This single factory instance is shared by the HK2 binder and by the resource
			// registrations below, so injected services and self-registered resources get their
			// services from the same source.
			final ACSServiceFactory acsServiceFactory = ACSServiceFactory.getDefaultFactory();
			LOGGER.warn("Initialized ACS Jersey Application");

			// register HK2 binders
			register(new AcsApplicationBinder(acsServiceFactory));

			// register web filters
			registerClasses(EncodingFilter.class, GZipEncoder.class);

			//Register multi-part feature - Multi-Part is needed to use @FormDataParam
			register(MultiPartFeature.class);

			//Register role allow dynamic feature - Needed to enable RolesAllowed
			register(RolesAllowedDynamicFeature.class);

			//Register the CSRF filter feature
			register(CSRFFilterFeature.class);

			//Register the AutoConfigServiceReadinessFilterFeature
			register(AutoConfigServiceReadinessFilterFeature.class);

			//Register the all the resources in the package
			packages("com.jaltatia.acs.services");

			//Register the Exception Mappers in the package
			packages("com.jaltatia.acs.exceptions");

			//Register the Jersey Resources in the package
			packages("com.jaltatia.cas.notification.cluster.http");
			// Jersey scans each named package, including its subpackages, for annotated resource
			// and provider classes, so new classes placed there are picked up without an explicit
			// register call.
			packages("com.jaltatia.cas.session.http");
			packages("com.jaltatia.cas.session.filter");

			// register JSON/POJO providers
			register(JacksonJaxbJsonProvider.class);
			// AcsJsonProvider is registered alongside the stock Jackson JAXB provider, so both are
			// available to Jersey for JSON entity conversion.
			register(AcsJsonProvider.class);

			// TODO: combine all registration() or packages() calls so they are not so scattered
			acsServiceFactory.getNotificationClient().registerWithApplication(this);

			LOGGER.logBuilderFine("FileTransfer resource registered");

			// ApplicationFilter is registered as a class, so Jersey creates the instance itself
			// rather than taking one from the factory.
			register(ApplicationFilter.class);
			LOGGER.logBuilderFine("Application filter registered");

			// Unlike most registrations below, this one receives its backing service directly from
			// the factory instead of having it injected.
			FileTransferResource.registerWithApplication(this, acsServiceFactory.getFileTransferService());
			LOGGER.logBuilderFine("FileTransfer resource registered");

			// The browser session resource uses its JSession-filter registration variant, while
			// the HTTP session resource on the next line uses the plain one.
			BrowserSessionMgmtResource.registerWithApplicationJSessionFilter(this);
			HTTPSessionMgmtResource.registerWithApplication(this);
			ClusterServiceResource.registerWithApplication(this);
			// The user sync resource is handed the factory's user sync service at registration
			// time.
			UserSyncResource.registerWithApplication(this, acsServiceFactory.getUserSyncService());
			ACSLDAPSyncResource.registerWithApplication(this);
			SpacesSyncResource.registerWithApplication(this);
			SpacesAuraSettingsSyncResource.registerWithApplication(this);
			PerformanceMetricsResource.registerWithApplication(this);
			CertificateExpirationNotifyResources.registerWithApplication(this);
			AutomaticSystemBackupResources.registerWithApplication(this);
			AutomaticBackupRescheduleResource.registerWithApplication(this);
			SystemPropertiesResource.registerWithApplication(this);
			SpacesSSOResource.registerWithApplication(this);
			CertificateRevocationResource.registerWithApplication(this);
			CertificateRevocationAuditResource.registerWithApplication(this);
			BlockUnblockServerResource.registerWithApplication(this);
			SMResource.registerWithApplication(this);
			TLSConfigurationResource.registerWithApplication(this);
			NodetoolRepairResource.registerWithApplication(this);
		}

		/**
		 * Static nested binder, so it holds no reference to the enclosing application, only the
		 * factory it was given.
		 */
		private static final class AcsApplicationBinder extends AbstractBinder
		{
			private final ACSServiceFactory acsServiceFactory;

			private AcsApplicationBinder(ACSServiceFactory acsServiceFactory)
			{
				this.acsServiceFactory = acsServiceFactory;
			}

			/**
			 * HK2 calls this when the binder is installed. Each factory service is bound as a
			 * ready-made instance, so every injection of that contract receives the same object
			 * for the life of the application.
			 */
			@Override
			protected void configure()
			{
				// TODO: modify these to look like the CAS Context Register
				registerSingletonBinding(acsServiceFactory.getContactService(), ContactService.class);
				// Besides the CSRF mapper below, this is the only bound instance that is created
				// here rather than obtained from the factory.
				registerSingletonBinding(new AadsServiceChecker(), AadsServiceChecker.class);
				registerSingletonBinding(acsServiceFactory.getSearchService(), SearchService.class);
				registerSingletonBinding(acsServiceFactory.getLongPollManager(), LongPollManager.class);
				registerSingletonBinding(acsServiceFactory.getPersonCorrelator(), PersonCorrelator.class);
				registerSingletonBinding(acsServiceFactory.getDirectoryService(), DirectoryService.class);
				registerSingletonBinding(acsServiceFactory.getAcsPerfPeg(), ACSPerfPeg.class);
				registerSingletonBinding(acsServiceFactory.getCasSessionFactory(), SessionFactory.class);
				registerSingletonBinding(acsServiceFactory.getPictureService(), PictureService.class);
				registerSingletonBinding(acsServiceFactory.getUserService(), UserServiceIface.class);
				registerSingletonBinding(acsServiceFactory.getHandleStore(), HandleStore.class);
				registerSingletonBinding(acsServiceFactory.getNotificationClient(), NotificationClient.class);
				registerSingletonBinding(acsServiceFactory.getFileSaveService(), WebDeploymentFileSaverService.class);
				registerSingletonBinding(acsServiceFactory.getConfigurationCache(), ConfigurationCache.class);
				registerSingletonBinding(acsServiceFactory.getFileTransferClusterClient(), FileTransferClusterClient.class);
				registerSingletonBinding(acsServiceFactory.getOverloadControllerService(), OverloadControllerService.class);
				registerSingletonBinding(acsServiceFactory.getConfigurationStore(), ConfigurationStore.class);
				registerSingletonBinding(acsServiceFactory.getOAuthService(), OAuthService.class);
				registerSingletonBinding(acsServiceFactory.getOAuthTestService(), OAuthTestService.class);
				// The mapper is bound under the CSRFExceptionInterface contract, not its own
				// class, so injection points that ask for the interface receive this instance.
				registerSingletonBinding(new CSRFExceptionMapperImpl(), CSRFExceptionInterface.class);

				// HK2 creates ProxyHostInfoFactory and asks it for a new ProxyHostInfo within each
				// request scope, so the value can differ from one request to the next, unlike the
				// singletons above.
				bindFactory(ProxyHostInfoFactory.class).to(ProxyHostInfo.class).in(RequestScoped.class);
			}

			/**
			 * The type parameter ties the instance to its contract at compile time, so a service
			 * cannot be bound under an unrelated interface.
			 */
			private <T> void registerSingletonBinding(T instance, Class<T> contract)
			{
				// A null factory result is skipped rather than bound. Nothing is then registered
				// for that contract, and any injection point that requires it has no service to
				// resolve.
				if (instance != null)
				{
					bind(instance).to(contract);
				}
				else
				{
					// The warning names the contract class so the log shows which service was left
					// unbound.
					LOGGER.logBuilderWarn("Not binding a class to contract ", contract.getName(), " as the instance is null.");
				}
			}
		}
	}
