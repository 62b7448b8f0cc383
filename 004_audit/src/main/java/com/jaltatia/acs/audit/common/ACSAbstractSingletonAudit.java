/*
 * Runs an audit's work only on the node that the SingletonHolder reports as singleton master.
 * runAudit asks the holder on every invocation and delegates to runSingletonAudit, or logs and
 * skips that run when this node is not the master.
 */
package com.jaltatia.acs.audit.common;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

public abstract class ACSAbstractSingletonAudit extends ACSAbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(ACSAbstractSingletonAudit.class.getName());

    private final SingletonHolder singletonHolder;
     
    protected ACSAbstractSingletonAudit(String name, SingletonHolder singletonHolder, AuditManager auditManager) {
        super(name, auditManager);
        this.singletonHolder = singletonHolder;
    }


    /** {@inheritDoc} */
    @Override
    protected void runAudit() {
        if (singletonHolder.isSingleton()) {
          LOGGER.logBuilderInfo("Running audit ", getName(), " as singleton master.");
            runSingletonAudit();
        } else {
          LOGGER.logBuilderWarn("Skipping audit ", getName(),
                    " as the node is not singleton master.");
        }
    }

    
    /**
     * Called only when this node is singleton master at the moment of the run; subclasses put
     * their work here instead of overriding runAudit.
     */
    protected abstract void runSingletonAudit();

  

}
