package com.jaltatia.acs.core;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datamining.boostrap.DataMiningBootStrap;
import com.jaltatia.acs.services.drs.core.DRSBootStrap;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.ac.common.AdminCoreUtils;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.cluster.admin.SingletonTokenAudit;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 *
 * Class responsible to initialized the bootStrap logic for AADS and DRS
 *
 */
public class ACSBootStrap
{
    private static final Logger LOGGER = LoggerManager.getLogger(ACSBootStrap.class.getName());
    /**
     * Bean name looked up in AcsContext; it must match the registered bean name.
     */
    private static final String CLUSTER_STORE = "clusterStore";
    /**
     * Name under which the ACS singleton token audit is scheduled.
     */
    private static final String ACS_SING_SVC = "ACS Singleton Services";
    /**
     * InitBootStrap the necessary logic to start the DRS or AADS based on the current deployment
     */
    public void initBootStrap(SessionFactory casSessionFactory, CommonAuditManager auditManager, SingletonHolder singletonHolder)
    {
        // DRS or AADS bootStrap process
        if (!AADSUtils.isAuraDecoupled())
        {
            // DRS handles its own startup here; the ACS singleton token audit is scheduled only in
            // the decoupled branch.
            executeDRSBootStrap(casSessionFactory, auditManager, singletonHolder);
        }
        else
        {
            LOGGER.logBuilderWarn("Aura is Decoupled, so not intializing the DRS BootStrap process");
            executeACSSingletonService(auditManager, singletonHolder);
        }
        // DataMining BootStrap preparation
        executeDataMiningBootStrap();
    }

    /**
     *
     * Execute the DRS bootStrap logic
     *
     */
    private void executeDRSBootStrap(SessionFactory casSessionFactory, CommonAuditManager auditManager,
                                     SingletonHolder singletonHolder)
    {
        LOGGER.logBuilderWarn("Initializing the DRS Boot Strap process... casSessionFactory : ", casSessionFactory, "auditManager:  ",
                        auditManager, "singletonHolde :", singletonHolder);

        // The cast fails with ClassCastException if this bean name resolves to another type.
        DRSBootStrap drsBootStrap = (DRSBootStrap) AcsContext.getBean("drsBootStrap");
        drsBootStrap.startup(auditManager, singletonHolder, casSessionFactory);

    }

    /**
     * Start the data mining bootStrap
     */
    private void executeDataMiningBootStrap()
    {
        LOGGER.logBuilderWarn("Initializing the Data Mining Boot Strap process... ");
        // Runs on both deployment paths, always after the DRS or singleton setup.
        DataMiningBootStrap dataMiningBootStrap = (DataMiningBootStrap) AcsContext.getBean("dataMiningBootStrap");
        dataMiningBootStrap.startup();

    }

    /**
     *
     * If the aura is decoupled, the token audit needs to be executed to have the acs has a singleton service.
     *
     */
    private void executeACSSingletonService(CommonAuditManager auditManager, SingletonHolder singletonHolder)
    {
        ClusterStore clusterStore = (ClusterStore) AcsContext.getBean(CLUSTER_STORE);
        // The audit manager both schedules this audit and is passed into it. The server UUID
        // identifies this node in the token audit.
        auditManager.addAndSchedule(new SingletonTokenAudit(ACS_SING_SVC, AdminCoreUtils.getServerUUID(), true, clusterStore,
                        singletonHolder, auditManager));
    }

}
