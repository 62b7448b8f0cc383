package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface TlsConfigurationMessages extends Messages {

	/**
	 * Method names are the properties keys, so keep both in step.
	 */
	TlsConfigurationMessages INSTANCE = GWT.create(TlsConfigurationMessages.class);

	String tlsConfigTitle();

	String navTlsConfiguration();

	String tlsConfigurationPageTitle();


}
