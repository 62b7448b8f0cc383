/*
 * Contract for running a settings sync and reporting whether one is active.
 */
package com.jaltatia.acs.services.zangcfg.sync;

import com.jaltatia.acs.exceptions.CEException;

public interface SpacesAuraSettingsSyncService {

    void doSync() throws CEException;

    boolean isSyncInProgress();

}
