/*
 * Removes a deleted user from Spaces when notified. It looks through every company the
 * ZangConfigDAO knows and, in each, finds the user id mapped to the deleted user's email. For each
 * match it deletes that user from the company and then deletes the user's pending LDAP update.
 */
package com.jaltatia.acs.gdpr.usermgmt;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;

/**
 * GDPR observer of {@link DeleteInactiveUserInfo}: deletes what ACS keeps of a deleted user in
 * Spaces (Zang): in every Spaces company, the licensed user whose primary email is the deleted
 * user's, with its licences and its pending directory update. A failure is logged so that the
 * other observers still run.
 */
public class DeleteZangUserInfo implements Observer {

	private static final Logger LOGGER = LoggerManager.getLogger(DeleteZangUserInfo.class.getName());

	private final ZangConfigDAO zangConfigDAO;

	public DeleteZangUserInfo(ZangConfigDAO zangConfigDAO) {
		this.zangConfigDAO = zangConfigDAO;
	}

	@Override
	public void update(Observable observable, Object arg) {
		String email = ((DeletedUser) arg).getValue();
		try {
			// Only the company ids (the map keys) are used.
			for (String companyId : zangConfigDAO.getAllCompanies().keySet()) {
				String zangUserId = findZangUserId(zangConfigDAO.spacesUserEmailToIdMap(companyId), email);
				if (zangUserId != null) {
					// The user is deleted from the company before its pending LDAP update is
					// deleted.
					zangConfigDAO.deleteUserByUserID(zangUserId, companyId);
					zangConfigDAO.deleteLDAPUpdatedUser(zangUserId);
					LOGGER.logBuilderInfo("GDPR: deleted Spaces user ", zangUserId, " of company ", companyId);
				}
			}
		} catch (CEException e) {
			LOGGER.logException(e, "GDPR: could not delete the Spaces data of ", email, ": ", e.getMessage());
		}
	}

	private static String findZangUserId(Map<String, String> emailToId, String email) {
		for (Map.Entry<String, String> entry : emailToId.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(email)) {
				return entry.getValue();
			}
		}
		return null;
	}
}
