package com.jaltatia.acs;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.jaltatia.acs.audit.rest.ws.resource.BlockUnblockServerResource;
import com.jaltatia.acs.audit.rest.ws.resource.SMResource;
import com.jaltatia.acs.ldap.ACSGroupUserSyncService;
import com.jaltatia.acs.ldap.ACSLDAPSyncResource;
import com.jaltatia.acs.services.zangcfg.rest.ws.resource.SpacesAuraSettingsSyncResource;
import com.jaltatia.acs.services.zangcfg.rest.ws.resource.SpacesSyncResource;
import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.automaticbackup.audit.AutomaticBackupRescheduleResource;
import com.jaltatia.cas.automaticbackup.resources.AutomaticSystemBackupResources;
import com.jaltatia.cas.certificate.notification.service.resources.CertificateExpirationNotifyResources;
import com.jaltatia.cas.certificate.revocation.service.resource.CertificateRevocationAuditResource;
import com.jaltatia.cas.certificate.revocation.service.resource.CertificateRevocationResource;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.cluster.service.resources.ClusterServiceResource;
import com.jaltatia.cas.filetransfer.resource.FileTransferResource;
import com.jaltatia.cas.filetransfer.service.FileTransferService;
import com.jaltatia.cas.nodetool.repair.audit.NodetoolRepairResource;
import com.jaltatia.cas.spaces.sso.service.resource.SpacesSSOResource;
import com.jaltatia.cas.systemproperty.resources.SystemPropertiesResource;
import com.jaltatia.cas.usersync.EventCodeWrapper;
import com.jaltatia.cas.usersync.ws.resource.UserSyncResource;

/**
 * Starts the program: an embedded Tomcat 9 serving the /acs REST resources on this machine.
 * ACSApplication itself is still left out of the build (see README), so the resources that build
 * are joined here through their own registerWithApplication, as ACSApplication joins them.
 * Settings (system properties): acs.http.host (127.0.0.1), acs.http.port (8080), acs.users (a
 * Tomcat users file giving the roles the resources allow; BASIC authentication when it is set).
 */
public final class AcsLauncher {

    private AcsLauncher() {
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("acs.http.host", "127.0.0.1");
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("acs-tomcat").toString());
        tomcat.setHostname(host);
        tomcat.setPort(Integer.getInteger("acs.http.port", 8080));
        tomcat.getConnector().setProperty("address", host);

        Context context = tomcat.addContext("", new File(".").getAbsolutePath());
        String users = System.getProperty("acs.users");
        if (users != null && !users.isEmpty()) {
            MemoryRealm realm = new MemoryRealm();
            realm.setPathname(new File(users).getAbsolutePath());
            context.setRealm(realm);
            LoginConfig login = new LoginConfig();
            login.setAuthMethod("BASIC");
            login.setRealmName("acs");
            context.setLoginConfig(login);
            context.setPreemptiveAuthentication(true);
            context.getPipeline().addValve(new BasicAuthenticator());
        }
        Tomcat.addServlet(context, "acs", new ServletContainer(application()));
        context.addServletMappingDecoded("/acs/*", "acs");

        tomcat.start();
        tomcat.getServer().await();
    }

    static ResourceConfig application() {
        ResourceConfig application = new ResourceConfig();
        application.register(MultiPartFeature.class);
        application.register(RolesAllowedDynamicFeature.class);
        application.register(JacksonJaxbJsonProvider.class);

        FileTransferService fileTransferService = new FileTransferService();
        FileTransferResource.registerWithApplication(application, fileTransferService);
        ClusterServiceResource.registerWithApplication(application);
        UserSyncResource.registerWithApplication(application, new ACSGroupUserSyncService(
                Applications.getApplicationName(System.getProperty("application.name")).name(),
                StoresHolder.getConfigurationStore(), new EventCodeWrapper(EventCodes.LDAP_SYNC_STARTED,
                        EventCodes.LDAP_SYNC_ENDED, EventCodes.SMGR_SYNC_STARTED, EventCodes.SMGR_SYNC_ENDED)));
        ACSLDAPSyncResource.registerWithApplication(application);
        SpacesSyncResource.registerWithApplication(application);
        SpacesAuraSettingsSyncResource.registerWithApplication(application);
        CertificateExpirationNotifyResources.registerWithApplication(application);
        AutomaticSystemBackupResources.registerWithApplication(application);
        AutomaticBackupRescheduleResource.registerWithApplication(application);
        SystemPropertiesResource.registerWithApplication(application);
        SpacesSSOResource.registerWithApplication(application);
        CertificateRevocationResource.registerWithApplication(application);
        CertificateRevocationAuditResource.registerWithApplication(application);
        BlockUnblockServerResource.registerWithApplication(application);
        SMResource.registerWithApplication(application);
        NodetoolRepairResource.registerWithApplication(application);
        return application;
    }
}
