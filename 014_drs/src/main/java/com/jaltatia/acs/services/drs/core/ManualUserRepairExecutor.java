/*
 * Keeps one static four-thread scheduled pool and one ManualUsersRepairTask bound to it; execute
 * submits that same task instance unless more than two pool threads are already busy.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.common.AcsThreadFactory;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ManualUserRepairExecutor {
    private static final Logger LOGGER = LoggerManager.getLogger(ManualUserRepairExecutor.class.getName());

    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4, new AcsThreadFactory("ManualUsersIntegrityChecks"));
    /**
     * A single shared instance, so every submission runs the same synchronized execute and repairs
     * run one at a time.
     */
    private static final ManualUsersRepairTask task = new ManualUsersRepairTask(executor);

    private ManualUserRepairExecutor() {
    }


    public static void execute() {
        // With three or more active threads the request is dropped rather than queued.
        if (executor.getActiveCount() > 2) {
            LOGGER.logBuilderFinest("Not creating another new thread for users repair, as there are already more than 2 active ones");
        } else {
            LOGGER.logBuilderFine("Submitting manual users repair task");
            executor.submit(task);
        }
    }
}
