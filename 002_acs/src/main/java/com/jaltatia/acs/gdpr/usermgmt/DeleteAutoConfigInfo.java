/*
 * Deletes the settings stored for a deleted user when notified. The user's value, taken as the
 * email, is the key of the delete in the settings store, under
 * AutoCfgServiceContext.USER_AURA_SETTINGS and an empty second argument.
 */
package com.jaltatia.acs.gdpr.usermgmt;

import java.util.Observable;
import java.util.Observer;

import com.jaltatia.acs.datalayer.dao.impl.SpacesDataStore;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.autocfg.core.AutoCfgServiceContext;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;

/**
 * GDPR observer of {@link DeleteInactiveUserInfo}: deletes the client (auto-configuration)
 * settings kept for a deleted user, stored by the user's UID attribute value, which is its
 * e-mail address when the directory's UID attribute is mail. A failure is logged so that the
 * other observers still run.
 */
public class DeleteAutoConfigInfo implements Observer {

	private static final Logger LOGGER = LoggerManager.getLogger(DeleteAutoConfigInfo.class.getName());

	private final SpacesDataStore settingsStore;

	public DeleteAutoConfigInfo(SpacesDataStore settingsStore) {
		this.settingsStore = settingsStore;
	}

	@Override
	public void update(Observable observable, Object arg) {
		// The argument must be a DeletedUser; any other type throws a ClassCastException before
		// the try block.
		String email = ((DeletedUser) arg).getValue();
		try {
			settingsStore.delete(AutoCfgServiceContext.USER_AURA_SETTINGS, "", email);
		} catch (CEException e) {
			LOGGER.logException(e, "GDPR: could not delete the client settings of ", email, ": ", e.getMessage());
		}
	}
}
