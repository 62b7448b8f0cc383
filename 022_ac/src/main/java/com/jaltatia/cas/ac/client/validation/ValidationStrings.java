/*
 * GWT Messages interface that supplies localized validation error texts; INSTANCE is the
 * implementation generated through GWT.create.
 */
package com.jaltatia.cas.ac.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface ValidationStrings extends Messages
{
    ValidationStrings INSTANCE = GWT.create( ValidationStrings.class );

    String hostnameFormatValidationErrorMessage();

    String subdomainFormatValidationErrorMessage();

    String ipaddHostNameFormatValidationErrorMessage();
}
