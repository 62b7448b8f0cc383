/*
 * Writes one summary line per configured Spaces company, with its Power and Business license
 * totals and usage read from the database through the management service. A run stops early when
 * the company map is null or empty. getNextAuditDelay schedules the next run after a fixed delay
 * that defaults to 86400.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SpacesConfLicenseInfo;
import com.jaltatia.acs.messages.SpacesConfLicenseServiceType;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Audit that logs the license information of each company configured on spaces.
 *
 */
public class SpacesLicenseInfoAudit extends AbstractSingletonAudit {

    /**
     * Summary lines go to this named logger, while progress and errors go to the class logger.
     */
    private static final Logger SUMMARY_LOGGER = LoggerManager.getLogger("AADSSummaryLog");

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesLicenseInfoAudit.class.getName());

    public static final String NAME = "Spaces License Info Audit";

    /**
     * Service for Spaces management operations
     */
    private SpacesManagementService spacesMgmtService;

    /**
     * Compared, ignoring case, with each service type's friendly name; types matching neither
     * constant are left out of the summary.
     */
    private static final String POWER = "Power";

    private static final String BUSINESS = "Business";

    /**
     * Falls back to 86400 when the property is missing or not a parseable integer.
     */
    private static final int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.spaceslicenseinfo.watcherdelay", 86400);

    /**
     * Main constructor to be used by container.
     *
     * @param singletonHolder
     *            singleton holder of the cluster
     * @param auditManager
     *            auditManager instance to plug into single audit infra
     */
    public SpacesLicenseInfoAudit(SingletonHolder singletonHolder, AuditManager auditManager) {
        this(SpacesCfgServiceContext.getSpacesManagementService(), singletonHolder, auditManager);
    }

    public SpacesLicenseInfoAudit(SpacesManagementService spacesMgmtService, SingletonHolder singletonHolder,
            AuditManager auditManager) {
        super(NAME, singletonHolder, auditManager);
        this.spacesMgmtService = spacesMgmtService;
    }

    @Override
    protected void runSingletonAudit() {
        try {
            // Keys are used as company ids for the database lookup, and values are written as the
            // company name.
            Map<String, String> companies = spacesMgmtService.getConfiguredCompanies();

            if (CommonUtils.isAnyMapNullOrEmpty(companies)) {
                LOGGER.info("Spaces companies not found - Spaces not configured.");
                return;
            }
            LOGGER.info("Running SpacesLicenseInfoAudit");
            String companyID;
            StringBuilder summaryBuilder = new StringBuilder();
            SpacesConfLicenseInfo info;
            Set<String> comapnyIDSet = companies.keySet();
            // A CEException for any company leaves the loop through the outer catch, so companies
            // after it get no summary line in that run.
            for (Iterator<String> iterator = comapnyIDSet.iterator(); iterator.hasNext();) {
                companyID = iterator.next();
                // one summary line per company
                summaryBuilder.setLength(0);
                info = spacesMgmtService.getCompanyLicenseInfoFromDB(companyID);
                summaryBuilder.append("Company Name : ");
                summaryBuilder.append(companies.get(companyID));
                // Example line with one Power and one Business type: "Company Name : X,
                // PowerTotalLicenses : 10, PowerUsedLicenses : 4, BusinessTotalLicenses : 20,
                // BusinessUsedLicenses : 7". When no type matches, only the name part is written.
                for (SpacesConfLicenseServiceType type : info.getZangConfLicenseServType()) {
                    if (type.getFriendlyName().equalsIgnoreCase(POWER)) {
                        summaryBuilder.append(", PowerTotalLicenses : ");
                        summaryBuilder.append(type.getQuantity());
                        summaryBuilder.append(", PowerUsedLicenses : ");
                        summaryBuilder.append(type.getUsed());
                    } else if (type.getFriendlyName().equalsIgnoreCase(BUSINESS)) {
                        summaryBuilder.append(", BusinessTotalLicenses : ");
                        summaryBuilder.append(type.getQuantity());
                        summaryBuilder.append(", BusinessUsedLicenses : ");
                        summaryBuilder.append(type.getUsed());
                    }

                }
                SUMMARY_LOGGER.info(summaryBuilder);
            }
            LOGGER.info("SpacesLicenseInfoAudit Completed");
        } catch (CEException e) {
            LOGGER.logException(e, "Error encountered while running SpacesLicenseInfoAudit ", e);
        }

    }

    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        LOGGER.info("Getting the delay to schedule Spaces License Info audit");
        return WATCHER_DELAY;
    }

}
