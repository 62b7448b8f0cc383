package com.jaltatia.acs.audit.orchestration;

import com.jaltatia.acs.audit.common.Orchestrated;
import com.jaltatia.acs.datalayer.common.AuditPreemptionWindow;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * This class is used to hold the information about orchestrated audits
 */
public class AuditOrchestrationStatisticsHolder {

    // logger
    private static final Logger LOGGER = LoggerManager.getLogger(AuditOrchestrationStatisticsHolder.class.getName());

    // holds list of pre-emption windows during which audit was paused because of orchestration
    private Map<String, List<AuditPreemptionWindow>> auditPreemptionMap = new HashMap<>();

    public AuditOrchestrationStatisticsHolder() {
    }

    /**
     * Drops every window, open ones included. A later grant for an audit that had an open window
     * then finds no entry and records nothing.
     */
    public synchronized void clearStatistics() {
        auditPreemptionMap.clear();
    }

    /**
     * This method updates the audit orchestration statistics for the given orchestrated object and permission status
     */
    public synchronized void updateOrchestrationStatistics(Orchestrated orchestrated, boolean granted) {
        // Windows are keyed by the audit's identity, so two Orchestrated objects with the same
        // identity share one window list.
        String inputAuditId = orchestrated.getIdentity();
        long now = System.currentTimeMillis();

        LOGGER.logBuilderFinest("Updating orchestration statistics for audit : ", inputAuditId, " granted : ", granted, " now : ", now);

        // Once an audit has an entry it is never removed here, except by clearStatistics. Each
        // call adds to or updates only the last window in its list.
        if (auditPreemptionMap.containsKey(inputAuditId)) {
            List<AuditPreemptionWindow> existingPreemptionList = auditPreemptionMap.get(inputAuditId);
            AuditPreemptionWindow lastPremptionWindow = getLastPremptionWindow(existingPreemptionList);
            if (null != lastPremptionWindow) {
                // A stop time of 0 marks the last window as still open. When it is closed, a grant
                // changes nothing and a denial opens a new window at now.
                if (lastPremptionWindow.getStopTime() != 0) {
                    // check if audit should be preempted
                    if (!granted) {
                        // audit was already preempted and this is re-request for audit execution
                        AuditPreemptionWindow newWindow = new AuditPreemptionWindow(orchestrated.getIdentity(), now);
                        existingPreemptionList.add(newWindow);
                        LOGGER.logBuilderFinest("Adding new preemption window in the existing preemption list for audit ", inputAuditId);
                    }
                } else {
                    // special case when the stop time is not set and this or any other continuous audit requests for permission
                    if (!granted) {
                        // increment count for the preemption
                        lastPremptionWindow.incrementPreEmptionCount();
                        // Repeated denials while a window is open only bump its count; they never
                        // open a second window.
                        LOGGER.logBuilderFinest("Incremented counter in existing preemption window for audit ", inputAuditId);
                    } else {
                        // set stop time to the current time
                        lastPremptionWindow.setStopTime(now);
                        // The first grant after a denial closes the window, so the window spans
                        // from the first denial to the first grant.
                        LOGGER.logBuilderFinest("Setting stop time for last preemption window for audit ", inputAuditId);
                    }
                }
            } else {
                // Lists are only ever created here holding one window, so this branch means the
                // list was emptied after creation.
                LOGGER.logBuilderWarn("Null preemption window found, something is wrong...", orchestrated.getIdentity());
            }
        } else {
            // A grant with no prior entry is not tracked; only a denial starts tracking an audit.
            if (!granted) {
                // audit is preempted and therefore a preemption entry should be created
                AuditPreemptionWindow window = new AuditPreemptionWindow(orchestrated.getIdentity(), now);
                List<AuditPreemptionWindow> list = new ArrayList<>();
                list.add(window);
                auditPreemptionMap.put(inputAuditId, list);
                LOGGER.logBuilderFinest("Adding the first preemption window for audit ", inputAuditId);
            } else {
                LOGGER.logBuilderFinest("No need to update orchestration statistics..");
            }
        }
    }

    /**
     * This method returns the most recent preemption window
     * Assumption is that the list is in ascending order of start times
     * and therefore, latest window will be the last element
     */
    private AuditPreemptionWindow getLastPremptionWindow(List<AuditPreemptionWindow> list) {
        // Returns null for a null or empty list, and the caller checks for it.
        if (CommonUtils.isCollectionNotNullOrEmpty(list)) {
            // get the last element
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * This method processes the orchestration statistics using the given consumer implementation
     */
    public synchronized void processOrchestrationStatistics(Consumer<List<AuditPreemptionWindow>> auditStatisticsProcessor) {
        // The consumer runs under this object's lock and receives the live lists, not the audit
        // ids. Iteration order follows the HashMap and is not fixed.
        for (Map.Entry<String, List<AuditPreemptionWindow>> entry : auditPreemptionMap.entrySet()) {
            auditStatisticsProcessor.accept(entry.getValue());
        }
    }
}
