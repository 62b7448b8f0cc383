/*
 * Starts the DRS services. After a license check it takes service and store beans from the
 * application context and registers audits with the audit manager, choosing which ones by the AADS
 * install, CSA deployment and local cassandra flags. The same service beans, orchestrator and
 * singleton token holder are passed to several audits, while DAO beans are looked up again for
 * each audit. Any exception is logged and not rethrown: audits added before the failure stay
 * scheduled, and later ones are never added.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.audit.common.AuditOrchestrator;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.dao.AuditDAO;
import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.datalayer.dao.UserCommunityDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.enums.LicenseFeature;
import com.jaltatia.acs.services.drs.alarm.DrsAlarm;
import com.jaltatia.acs.services.drs.utils.CriticalAuditsOrchestratorHolder;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.acs.utils.SecurityUtils;
import com.jaltatia.cas.application.LdapAttributesSyncAudit;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.cluster.admin.SingletonTokenAudit;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Manages the startup of DRS ACS Services
 *
 */

public class DRSBootStrap {
  
  private static final Logger LOGGER = LoggerManager.getLogger(DRSBootStrap.class.getName());
  
  /**
   * Bean names looked up in AcsContext. PPM_SYNC_SVC also names the singleton token audit below.
   */
  private static final String CLUSTER_STORE = "clusterStore";

  private static final String PPM_SYNC_SVC = "ppmDrsSyncService";

  private static final String DATA_INTEGRITY_SVC = "dataIntegrityService";
  
  /**
   * Starts up the DRS ACS services: checks the ADVANCED license and then
   * initializes the DRS context and schedules its audits.
   */
  public void startup(CommonAuditManager auditManager, SingletonHolder singletonTokenHolder,
          SessionFactory casSessionFactory)
  {
    LOGGER.fine("DRSBootStrap intializing..");
    try
    {
        // If this throws, initDrsContext never runs and no audit is scheduled.
        SecurityUtils.checkLicense(LicenseFeature.ADVANCED);
        initDrsContext(auditManager, singletonTokenHolder, casSessionFactory);      
        LOGGER.fine("DRSBootStrap initialization completed");
    }
    catch (Exception e)
    {
      //log then don't propagate
      LOGGER.logException(e, "Could not start ACS DRS Service: ", e);
    }   
  }

  /**
   * Initializes the required beans as well as scheduling the audits that are required.
   * 
   * @param auditManager 
   *                     
   * @param singletonTokenHolder
   *         allows the singleton audits to create singleton tokens in cassandra.
   */
  private void initDrsContext(final CommonAuditManager auditManager,final SingletonHolder singletonTokenHolder,
      final SessionFactory casSessionFactory)
  {
     // SERVER_UUID falls back to localUUID when its system property is unset.
     LOGGER.logBuilderInfo("Clustering is enabled, server UUID:",
        AcsDrsConstants.SERVER_UUID);
    // Retrieve and store SyncServices instances
    final PPMDrsSyncService ppmDrsSyncService =
        (PPMDrsSyncService) AcsContext.getBean(PPM_SYNC_SVC);
    // A bean of another type makes the cast throw a ClassCastException, which startup catches
    // before any audit is added.
    final DataIntegrityService dataIntegrityService =
        (DataIntegrityService) AcsContext.getBean(DATA_INTEGRITY_SVC);
    
    // Retrieve and store Cluster Store instance
    final ClusterStore clusterStore = (ClusterStore) AcsContext.getBean(CLUSTER_STORE);

    LOGGER.logBuilderFinest("PPM DB Sync Objets - ppmDrsSyncService=", ppmDrsSyncService,
        ", clusterStore=", clusterStore);

    // This orchestrator goes to PPMSyncAudit, UserCommunityMovementAudit, ContactIntegrityAudit
    // and ProcessFailedUsersContactIntegrityAudit. The holder's statistics go to
    // OrchestrationStatisticsAudit.
    final AuditOrchestrator auditOrchestrator =
        CriticalAuditsOrchestratorHolder.getInstance().getOrchestrator();
    // Schedule SM Connection check audit 

    if(AADSUtils.isAADSInstall()){
      // Added only on AADS installs.
      auditManager.addAndSchedule(new SMConnectionCheckAudit(
              "SMConnectionCheckAudit", auditManager,
              casSessionFactory));
    }      
    // Schedule singleton audit to ensure there is always a PPM DRS token

    auditManager.addAndSchedule(new SingletonTokenAudit(PPM_SYNC_SVC,
        AcsDrsConstants.SERVER_UUID, true, clusterStore,
        singletonTokenHolder, auditManager));
    // CSA deployments skip the PPM sync, AADS contact event and DRS alarm audits. The token, LDAP
    // attribute sync and failed contacts audits are added in every case.
    if (!AADSUtils.isCsaDeployment()) 
    {
        // Schedule PPM to AADS DB Sync Audit
        LOGGER.fine("PPM DB Sync started ...");
        LOGGER.info("Scheduling PPMSyncAudit...");
        auditManager.addAndSchedule(new PPMSyncAudit(ppmDrsSyncService,
            singletonTokenHolder, auditManager, auditOrchestrator));
    }
    
    
     LOGGER.info("Scheduling LDAP Attributes Mappings Synchronization Audit from ACS...");
     // Each call builds a new mapping data store over the cassandra session factory.
     auditManager.addAndSchedule(new LdapAttributesSyncAudit("ACS WAR LDAP Attribute Sync Audit", auditManager, new LdapAttributeMappingsDataStoreImpl(casSessionFactory)));
    
    
     if(!AADSUtils.isCsaDeployment()){
      // AADS Contact Event Audit  
     LOGGER.info("Scheduling AADS Contact SM and CM updation Synchronization Audit");
      // The DRS DAO comes from DirectoryInfraProvider, not from the application context.
      auditManager.addAndSchedule(new AADSContactEventAudit("AADS contact SM and CM updation",
              singletonTokenHolder, auditManager, (UserDAO)AcsContext.getBean("userDAO"), (SyncTimeDAO)AcsContext.getBean("syncTimeDAO"), DirectoryInfraProvider.getInstance().getDrsDAOInstance()));
      }
      //AADS Failed Contact Audit
      LOGGER.info("Scheduling AADS Failed Contact Audit");
      // Scheduled on every deployment type, using the same PPM sync service as PPMSyncAudit.
      auditManager.addAndSchedule(new FailedContactsSyncAudit("Failed Contact Sync Audit", singletonTokenHolder, 
              auditManager, ppmDrsSyncService,(UserDAO)AcsContext.getBean("userDAO")));
     if (!AADSUtils.isCsaDeployment()) 
     {
         LOGGER.info("Scheduling DRS Alarm Audit");
         auditManager.addAndSchedule(new DrsAlarm(auditManager));
     }     
     
     
    
    
    
    
    LOGGER.info("Scheduling Nightly Repair Audit");
    // On an AADS install with local cassandra enabled, this adds the nightly sync, contact
    // integrity, failed-users integrity, statistics and failed-users audits, but not the two
    // community movement audits. On a non-AADS install only the AMM nightly sync is added here.
    if(AADSUtils.isAADSInstall()){
      LOGGER.warn("Local cassandra Enabled value :"+  AADSUtils.isAADSLocalCassandraEnabled());
      if(!AADSUtils.isAADSLocalCassandraEnabled()){
        LOGGER.info("Scheduling UserCommunityMovementAudit...");       
        auditManager.addAndSchedule(new UserCommunityMovementAudit(ppmDrsSyncService,
                singletonTokenHolder, auditManager, auditOrchestrator));
        LOGGER.info("AADS related User Community Movement CleanUp Audit runnning ... ");
        
        auditManager.addAndSchedule(new UserCommunityMovementCleanUpAudit(
                "User Community Movement CleanUp Audit", auditManager,
                clusterStore, (UserCommunityDAO)AcsContext.getBean("userCommMovementDAO"),
                ClusterConstants.LOCAL_IP_ADDRESS, (SyncTimeDAO)AcsContext.getBean("syncTimeDAO"),
                (ContactDAO)AcsContext.getBean("contactDAO"),(UserDAO)AcsContext.getBean("userDAO")));
      } else{
        LOGGER.warn("As Local cassandra is enable do not trigger the UserCommunityMovementAudit and UserCommunityMovementCleanUpAudit ");
      }
      
      LOGGER.info("AADS related Nightly Repair Audit runnning ... ");
      // Schedule the AADS Version of Nightly Sync Audit
      auditManager.addAndSchedule(new NightlySyncAuditAADS(
              "AADS Nightly Sync Audit", singletonTokenHolder,
              auditManager));
      //Schedule ContactIntegrityAudit
      auditManager.addAndSchedule(new ContactIntegrityAudit(dataIntegrityService,
              singletonTokenHolder, auditManager, auditOrchestrator));
      
      auditManager.addAndSchedule(new ProcessFailedUsersContactIntegrityAudit(dataIntegrityService,
              singletonTokenHolder, auditManager, auditOrchestrator));
      
       auditManager.addAndSchedule(new OrchestrationStatisticsAudit("Orchestration Statistics Audit",
              singletonTokenHolder, auditManager, (AuditDAO)AcsContext.getBean("auditDAO"),
              CriticalAuditsOrchestratorHolder.getInstance().getStatisticsHolder()));       
      LOGGER.info("ContactIntegrityFailedUsersAudit running");

      // The audit's name is its simple class name, ContactIntegrityFailedUsersAudit.
      auditManager.addAndSchedule(new ContactIntegrityFailedUsersAudit(
              ContactIntegrityFailedUsersAudit.class.getSimpleName(),
              auditManager, (SyncTimeDAO) AcsContext.getBean("syncTimeDAO"), (UserDAO) AcsContext.getBean("userDAO"),(AuditDAO)AcsContext.getBean("auditDAO")));
     
    }else{
      LOGGER.info("AMM realted Nightly Repair Audit runnning ... ");
      // Non-AADS path: only this nightly sync audit is added in this block.
      auditManager.addAndSchedule(new NigthlySyncAuditAMM(
              "AMM Nightly Sync Audit", singletonTokenHolder,
              auditManager));
    }    
  }
}
