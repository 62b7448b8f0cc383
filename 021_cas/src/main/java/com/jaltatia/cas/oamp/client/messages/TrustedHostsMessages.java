package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface TrustedHostsMessages extends Messages {

	/**
	 * Method names below are the keys looked up in the properties files.
	 */
	TrustedHostsMessages INSTANCE = GWT.create(TrustedHostsMessages.class);
   String pageHeader();	
   String navTrustedHosts();

}
