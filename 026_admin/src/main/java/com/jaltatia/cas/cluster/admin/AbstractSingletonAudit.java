/*
 * Runs an audit's work only on the node that the holder reports as singleton master, and logs a
 * skip on any other node.
 */
package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

public abstract class AbstractSingletonAudit extends AbstractAudit {

    /** Class logger. */
    private static final Logger LOGGER
    = LoggerManager.getLogger(AbstractSingletonAudit.class.getName());

    private final SingletonHolder singletonHolder;


    protected AbstractSingletonAudit(String name, SingletonHolder singletonHolder, AuditManager auditManager) {
        super(name, auditManager);
        this.singletonHolder = singletonHolder;
    }

    protected void runAudit() {
        // Checked on every run rather than once, so a node that gains or loses master status
        // changes its behaviour at the next run.
        if (singletonHolder.isSingleton()) {
            LOGGER.logBuilderInfo("Running audit ", getName(), " as singleton master.");
            runSingletonAudit();
        } else {
            LOGGER.logBuilderInfo("Skipping audit ", getName(),
                    " as the node is not singleton master.");
        }
    }

    /**
     * Called only from runAudit, after the master check has passed.
     */
    protected abstract void runSingletonAudit();
}
