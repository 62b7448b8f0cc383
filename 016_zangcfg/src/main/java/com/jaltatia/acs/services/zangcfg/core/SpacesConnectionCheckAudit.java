/*
 * Periodically checks the Spaces connection of each company held in the configuration DAO, and
 * decides how long to wait before the next check. runSingletonAudit walks the companies from the
 * store, loads each company's configuration through the management service and requests its
 * license info; a failure for one company is logged and the loop goes on. getNextAuditDelay reads
 * the same company list and returns the pass delay (default 3600) as soon as any company reports
 * ONLINE, otherwise the fail delay (default 300). Both delays are read once from system properties
 * when the class loads.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.SpacesStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Audit that checks the Spaces connection for every configured company.
 *
 */
public class SpacesConnectionCheckAudit extends AbstractSingletonAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesConnectionCheckAudit.class.getName());

    // Used to schedule next audit run in case when Zang system is online
    private static final int ZANG_CONN_CHECK_PASS_DELAY = Integer
            .valueOf(System.getProperty("com.jaltatia.acs.usersync.watcherdelay", "3600"));

    // Used to schedule next audit run when Zang system is offline
    private static final int ZANG_CONN_CHECK_FAIL_DELAY = Integer
            .valueOf(System.getProperty("com.jaltatia.acs.usersync.watcherdelay", "300"));

    public static final String NAME = "Spaces Connection Check Audit";

    /**
     * DAO to access Spaces configuration store
     */
    private ZangConfigDAO spacesStore;

    /**
     * Service for Spaces management operations
     */
    private SpacesManagementService spacesMgmtService;

    /**
     * Main constructor to be used by the container
     * @param singletonHolder singleton holder of the cluster
     * @param auditManager auditManager instance to plug into single audit infra
     */
    public SpacesConnectionCheckAudit(SingletonHolder singletonHolder, AuditManager auditManager) {
        // Collaborators come from SpacesCfgServiceContext here; the four-argument constructor
        // takes them directly and never consults the context.
        this(SpacesCfgServiceContext.getZangConfigDAO(), SpacesCfgServiceContext.getSpacesManagementService(), singletonHolder, auditManager);
    }

    public SpacesConnectionCheckAudit(ZangConfigDAO spacesStore, SpacesManagementService service,
            SingletonHolder singletonHolder, AuditManager auditManager) {
        super(NAME, singletonHolder, auditManager);
        this.spacesStore = spacesStore;
        this.spacesMgmtService = service;
    }

    /**
     * Returns the pass delay at the first company whose status is ONLINE, so one online company is
     * enough. For example, with three companies where the second is ONLINE, only two are looked up
     * and 3600 is returned by default. An empty map, no ONLINE status, or a CEException from the
     * store or the service all fall through to the fail delay.
     */
    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        LOGGER.logBuilderFinest("SpacesConnectionCheckAudit getNextAuditDelay ");
        try {

            Map<String, String> companies = spacesStore.getAllCompanies();

            if (!companies.isEmpty()) {
                Iterator<String> it = companies.keySet().iterator();

                while (it.hasNext()) {
                    String companyID = it.next();
                    LOGGER.logBuilderFinest(" checking company in getNextAuditDelay : " + companyID);
                    ZangConfiguration zangConfDetails = spacesMgmtService.getZangDetailsForCompany(companyID);
                    // The null test comes first so a company without a stored status counts as
                    // offline instead of failing on the equals call.
                    if (zangConfDetails.getStatus() != null && zangConfDetails.getStatus().equals(SpacesStatus.ONLINE)) {
                        LOGGER.logBuilderFinest("SpacesConnectionCheckAudit Next delay for online: ",
                                ZANG_CONN_CHECK_PASS_DELAY);
                        return ZANG_CONN_CHECK_PASS_DELAY;
                    }
                }
            }
        } catch (CEException e) {
            LOGGER.logBuilderError(e, "Failed to retrieve last Zang status from DB ", getName());
        }

        LOGGER.logBuilderFinest("SpacesConnectionCheckAudit Next delay for offline : ", ZANG_CONN_CHECK_FAIL_DELAY);
        return ZANG_CONN_CHECK_FAIL_DELAY;
    }

    /**
     * The outer catch covers only the store lookup. Each company has its own try, so a CEException
     * for one company is logged with its cause message (null when it has no cause) and the
     * remaining companies are still checked.
     */
    @Override
    protected void runSingletonAudit() {
        try {
            LOGGER.logBuilderFinest(" Executing Spaces Connection check audit ");
            Map<String, String> companies = spacesStore.getAllCompanies();
            if (companies.size() > 0) {
                for (String companyID : companies.keySet()) {
                    try {
                        LOGGER.logBuilderFinest(" checking company : " + companyID);
                        ZangConfiguration zangConfDetails = spacesMgmtService.getZangDetailsForCompany(companyID);
                        // Only whether this call throws CEException is observed here; any result
                        // it produces is discarded.
                        spacesMgmtService.getCompanyLicensesInfoFromSpaces(zangConfDetails);
                    } catch (CEException e) {
                        LOGGER.logBuilderError("Failed to check Spaces connection  ",
                                e.getCause() != null ? e.getCause().getMessage() : null,
                                e.getMessage());
                    }
                }
            }

        } catch (CEException e) {
            LOGGER.logBuilderError(e, "Failed to retrieve Companies from DB ", getName());
        }
        LOGGER.logBuilderFinest(" Exiting Spaces Connection check audit ");
    }

}
