/*
 * View for the users a sync identified as deleted. The presenter reads the full detail list and
 * server name from it and can ask it to refresh or close its dialog.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.activedirectory;

import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserDetailDto;
import com.google.gwt.user.cellview.client.CellTable;

import java.util.List;

public interface LDAPSyncIdentifiedDeletedUserDetailDisplay {
	void initView();

	void setPresenter(LDAPSyncIdentifiedDeletedUserDetailPresenter deleteWarnUserDetailPresenter);

	CellTable<LDAPSyncIdentifiedDeletedUserDetailDto> getDeletedWarnUserDetailTable();

	void refreshView();

	List<LDAPSyncIdentifiedDeletedUserDetailDto> getDeletedUserDetails();

	String getLdapServerName();

	void setLdapServerName(String string);
	
	void closeUsersDetailDialog();
}
