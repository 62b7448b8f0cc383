/*
 * Runs the spaces aura settings sync as a periodic singleton audit by overriding two hooks of
 * AbstractSingletonAudit. runSingletonAudit hands all the work to the injected
 * SpacesAuraSettingsSyncService, and getNextAuditDelay returns a fixed delay read once from a
 * system property.
 */
package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.sync.SpacesAuraSettingsSyncService;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

/**
 * 
 *         Audit to derive spaces user's aura specific settings from cfg and cfg overrides and then store them in the
 *         tables.
 */
public class SpacesUserAuraSettingsAudit extends AbstractSingletonAudit {
    private static final Logger LOGGER = LoggerManager.getLogger(SpacesUserAuraSettingsAudit.class.getName());
    /**
     * Read once when the class loads. Integer.getInteger returns the default 24*60*60 = 86400 when
     * the property is absent or is not a valid integer.
     */
    private static final int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.spacesuseraurasettingsaudit.watcherdelay", 24 * 60 * 60);
    public static final String NAME = "Spaces User Aura Settings Audit";
    private final SpacesAuraSettingsSyncService spacesAuraSettingsSyncService;
    /**
     * needed to setup the audit to run periodically
     *
     * @param singletonHolder
    * @param auditManager
    * @param spacesAuraSettingsSyncService
     */
    public SpacesUserAuraSettingsAudit(SingletonHolder singletonHolder, AuditManager auditManager,
                                       SpacesAuraSettingsSyncService spacesAuraSettingsSyncService) {
        super(NAME, singletonHolder, auditManager);
        this.spacesAuraSettingsSyncService = spacesAuraSettingsSyncService;
    }

    @Override
    protected void runSingletonAudit() {
        LOGGER.info("Starting to run Spaces user aura settings audit...");
        // A CEException from the sync is logged and stops here, so it does not leave this method;
        // other exceptions are not caught.
        try {
            spacesAuraSettingsSyncService.doSync();
        } catch (CEException e) {
            LOGGER.error("Error encountered while deriving aura settings for spaces users : ", e);
        }
    }

    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        LOGGER.info("Getting the delay to schedule SpacesUserAuraSettingsAudit");
        // The date argument is ignored, so every cycle is scheduled with the same delay.
        return WATCHER_DELAY;
    }
}
