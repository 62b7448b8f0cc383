/*
 * Drives the deleted-user detail dialog. setView wires the display and initializes it, and search
 * filters the display's list. go, setEventBus and setModel do nothing.
 */
package com.jaltatia.cas.oamp.client.ldapMvp.activedirectory;

import com.jaltatia.cas.ac.client.presenter.Presenter;
import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.oamp.common.dto.LDAPSyncIdentifiedDeletedUserDetailDto;
import com.google.gwt.event.shared.HandlerManager;

import java.util.ArrayList;
import java.util.List;

public class LDAPSyncIdentifiedDeletedUserDetailPresenter extends Presenter
		implements Reflection {

	private LDAPSyncIdentifiedDeletedUserDetailDisplay display;
	private LdapConfigPresenter ldapConfigPresenter;

	public void setParentPresenter(LdapConfigPresenter ldapConfigPresenter) {
		this.ldapConfigPresenter = ldapConfigPresenter;
	}

	@Override
	public void go() {
		
	}

	public void setView(Object view) {
		// The view must implement the display interface, or the cast throws ClassCastException.
		// The presenter is set before initView, so the view can call back during initialization.
		display = (LDAPSyncIdentifiedDeletedUserDetailDisplay) view;
		display.setPresenter( this );
		display.initView();
	}

	public void setEventBus(HandlerManager eventBus) {
		
	}

	public void setModel(Object model) {
		
	}
	
	/**
	 * Filters the deleted user details by first name, last name or e-mail, ignoring case.
	 * An empty search text returns all details.
	 */
	public List<LDAPSyncIdentifiedDeletedUserDetailDto> search(String searchText) {

		if (searchText == null || searchText.isEmpty()) {
			// Returns the display's own list, not a copy.
			return display.getDeletedUserDetails();
		} else {
            List<LDAPSyncIdentifiedDeletedUserDetailDto> searchList = new ArrayList<LDAPSyncIdentifiedDeletedUserDetailDto>();
            List<LDAPSyncIdentifiedDeletedUserDetailDto> userDetails = display.getDeletedUserDetails();
            for (LDAPSyncIdentifiedDeletedUserDetailDto detail: userDetails) {
            	// Null fields become empty strings, so they match only an empty pattern, which
            	// never reaches here. For example, search text "SMI" becomes "smi" and matches a
            	// last name of "Smith".
            	String firstName = detail.getFirstName() == null ? "" : detail.getFirstName().toLowerCase();
            	String lastName = detail.getLastName() == null ? "" : detail.getLastName().toLowerCase();
            	String emailId = detail.getEmailID() == null ? "" : detail.getEmailID().toLowerCase();
            	String searchPattern = searchText.toLowerCase();
            	if(firstName.contains(searchPattern) ||
            			lastName.contains(searchPattern) ||
            			emailId.contains(searchPattern)) {
            		searchList.add(detail);
            	}
            }
            return searchList;
		}
	}

	/**
	 * Closes the users detail dialog.
	 */
	public void closeUsersDetailButtonClicked() {
		// Closing is left entirely to the display.
		display.closeUsersDetailDialog();
	}
}
