/*
 * Holds localized text for a precedence order panel: its headers, a label, and warning, update,
 * reset and provenance validation messages, all fixed strings read through INSTANCE.
 */
package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface PrecedenceOrderMessages extends Messages {

	PrecedenceOrderMessages INSTANCE = GWT.create(PrecedenceOrderMessages.class);

	// Main Panel
	String precedenceOrderMainHeader();	
	String sourceOrderHeader();
	String precedenceOrderWarningMsg();
	String precedenceOrderUpdateMsg();
	String precedenceOrderResetWarning();
	String precdenceOrderLabel();
	String precedenceInternationalizableMsg();
	String multipleSourcesSameProvenanceMsg();
	/**
	 * The invalid provenance message is split into two fixed parts, and neither part takes an
	 * argument.
	 */
	String invalidProvenanceValueMsgOne();
	
	String invalidProvenanceValueMsgTwo();


}
