/*
 * Supplies localized strings for SMGR LDAP settings: labels, certificate import, attribute
 * editing, the test and save buttons, and confirmation and result messages.
 */
package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * This interface declares quoted strings for SMGR page
 */
@LocalizableResource.DefaultLocale("en")
public interface SmgrMessages extends Messages {
	SmgrMessages INSTANCE = GWT.create(SmgrMessages.class);

	String smgrAddressLabel();

	String smgrLdapNav();

	/**
	 * This is the only method here with a parameter: numUsers is formatted into the translated
	 * pattern as its first argument.
	 */
	String smgrSettingsSaved(int numUsers);

	String smgerldapConnTestSuccessful();

	String importCertificate();

	String smgrPageHeader();

	String secureLdap();

	String attributeLabel();

	String attributeValue();

	String saveAttributes();

	String testSMGRButton();

	String saveSMGRButton();

	String confirmSmgrAttributeUpdate();

	String smgrLdapDescription();

	String saveSMGRLdapConfiguration();
}
