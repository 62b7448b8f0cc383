package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * This interface declares quoted strings for Spaces SSO Settings page
 */
@LocalizableResource.DefaultLocale
public interface SpacesSSOSettingsMessages extends Messages {
	/**
	 * Method names are the keys GWT looks up in the properties files for this interface.
	 */
	SpacesSSOSettingsMessages INSTANCE = GWT.create(SpacesSSOSettingsMessages.class);

	String itemName();
		
	String pageHeader();
		
	String navSpacesConfig();
		
	

}
