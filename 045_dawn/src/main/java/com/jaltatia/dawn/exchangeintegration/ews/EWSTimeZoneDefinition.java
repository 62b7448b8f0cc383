/*
 * Subclass of the EWS TimeZoneDefinition whose setName just delegates to the parent and whose
 * internalValidate does nothing.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import microsoft.exchange.webservices.data.ServiceValidationException;
import microsoft.exchange.webservices.data.TimeZoneDefinition;

public class EWSTimeZoneDefinition extends TimeZoneDefinition {
	@Override
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	protected void internalValidate() throws ServiceValidationException, Exception {
	}
}
