/*
 * Once a day, at the hour the AADS nightly audit uses, it marks at most 100 users for DRS repair.
 * It reads CS user ids grouped by last DRS sync time and takes ids group by group in the map's
 * iteration order until the cap is reached. It then converts them to internal user ids and sets
 * each user's last DRS sync time to the REPAIR status value, saving users one at a time.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.common.PPMSyncStatus;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In AMM deploy mode, marks for repair up to 100 users with the oldest last DRS sync time
 * on each run, so that their resource discovery and contacts get resynced.
 **/

public class NigthlySyncAuditAMM extends AbstractSingletonAudit {
    private static final Logger LOGGER = LoggerManager.getLogger(NigthlySyncAuditAMM.class.getName());

    /**
     * The cap on users marked per run; the taking logic below never adds more than this many ids.
     */
    private final int OLDEST_NUMBER_OF_USER_UPDATED_PER_DAY = 100;

    protected NigthlySyncAuditAMM(String name, SingletonHolder singletonHolder, AuditManager auditManager) {
        super(name, singletonHolder, auditManager);
    }

    @Override
    protected void runSingletonAudit() {
        LOGGER.logBuilderFinest("AMM nightly audit gets started  ... ");
        // The bean is looked up on every run rather than held in a field.
        UserDAO userDAO = (UserDAO) AcsContext.getBean("userDAO");
        try {
            Map<Long, List<Long>> userAndLastDRSTime = userDAO.userAndLastDrsSyncTimeOfUser();
            // A null map skips all work, including the completion log.
            if(userAndLastDRSTime!=null) {
                int countOfUserDone = 0;
                Set<Long> oldestUserInUserMapping = new HashSet<Long>();
                for (Map.Entry<Long, List<Long>> entry : userAndLastDRSTime.entrySet()) {
                    long keyDrsTime = entry.getKey();
                    List<Long> allUsersForThisTimeStamp = entry.getValue();
                    // Example: groups of 60, 50 and 30 ids add 60 ids, then the first 40 of the
                    // second group, making the count 110, and the loop stops before the third. A
                    // count of exactly 100 does not stop the loop, but the next group then adds
                    // subList(0, 0), which is empty.
                    if (countOfUserDone > OLDEST_NUMBER_OF_USER_UPDATED_PER_DAY) {
                        break;
                    }
                    if (!CommonUtils.isCollectionNullOrEmpty(allUsersForThisTimeStamp)) {
                        int sizeOfCurrentList = allUsersForThisTimeStamp.size();
                        int afterAddition = countOfUserDone + sizeOfCurrentList;
                        if (afterAddition > OLDEST_NUMBER_OF_USER_UPDATED_PER_DAY) {
                            oldestUserInUserMapping.addAll(allUsersForThisTimeStamp.subList(0, OLDEST_NUMBER_OF_USER_UPDATED_PER_DAY - countOfUserDone));
                        } else {
                            oldestUserInUserMapping.addAll(allUsersForThisTimeStamp);
                        }
                        countOfUserDone = afterAddition;
                    }
                }
                LOGGER.logBuilderFinest("Old User updated in nightly audit ", oldestUserInUserMapping);
                if (!CommonUtils.isCollectionNullOrEmpty(oldestUserInUserMapping)) {
                    // Only the values are used, which are the internal user ids for the collected
                    // CS user ids.
                    Collection<Long> userIds = userDAO.getUserIdsByCSUserIdList(new ArrayList<>(oldestUserInUserMapping)).values();
                    LOGGER.logBuilderFinest("userIds obtained : ", userIds);
                    Collection<User> users = userDAO.get(userIds);
                    for (User user : users) {
                        user.setLastDrsSyncTime(PPMSyncStatus.REPAIR.getValue());
                        userDAO.saveUser(user, false);
                    }
                }
                LOGGER.logBuilderFinest("AMM nightly audit get completed successfully!");
            }
        } catch (CommonDataStoreException | CEException e) {
            LOGGER.error("Failed to run nightly amm audit because of cassandra query failed ... ", e);
        }
    }


    @Override
    protected long getNextAuditDelay(Date lastRunDate) throws AuditDelayException {
        // Runs at the AADS nightly audit's hour.
        return getNextAuditAtFixedHour(new Date(), NightlySyncAuditAADS.NIGHTLY_AUDIT_HOUR);
    }
}
