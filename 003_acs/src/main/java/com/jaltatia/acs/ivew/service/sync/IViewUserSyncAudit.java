/*
 * Runs the iView incremental user sync as a cluster singleton audit. The first run comes after a
 * fixed delay of 70, and each later run after AUDIT_INTETVAL; every run calls doIncrementalSync
 * once.
 */
package com.jaltatia.acs.ivew.service.sync;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

public class IViewUserSyncAudit extends AbstractSingletonAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(IViewUserSyncAudit.class.getName());

    /**
     * Read once at class load from the named system property through Integer.getInteger; if the
     * property is absent or not a number, the value is 600.
     */
    private static final int AUDIT_INTETVAL = Integer.getInteger("com.jaltatia.asc.iview.user-sync-audit-interval", 600);

    private final IViewSyncService iViewSyncService;

    protected IViewUserSyncAudit(AuditManager auditManager, IViewSyncService iViewSyncService, SingletonHolder singletonHolder) {
        super("IViewUserSyncAudit", singletonHolder, auditManager);
        this.iViewSyncService = iViewSyncService;
    }

    @Override
    protected long getInitialDelay(Date date) throws AuditDelayException {
        return 70;
    }

    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        return AUDIT_INTETVAL;
    }

    @Override
    protected void runSingletonAudit() {
        try {
            // A CEException is only logged; any other exception is not caught here.
            iViewSyncService.doIncrementalSync();
        } catch (CEException e) {
            LOGGER.logException(e, new Object[]{"Unable to sync iView users", e});
        }
    }
}
