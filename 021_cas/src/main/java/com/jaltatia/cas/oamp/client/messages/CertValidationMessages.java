package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface CertValidationMessages extends Messages {

    /**
     * Shared instance created once. certValidationHeader and certValidationHeader1 are separate
     * keys with separate texts despite their similar names.
     */
    public final static CertValidationMessages INSTANCE = GWT.create(CertValidationMessages.class);

    /**
     * @return Header text for certificate validation.
     */
    String certValidationHeader();

    /**
     * @return Prompt for initiate certificate revocation.
     */
    String certValidationHeader1();

    /**
     * @return Prompt for disable certificate validation.
     */
    String disableCertValidationMsg();

    /**
     * @return Failed to get validation details.
     */
    String retrieveFailedMsg();

    /**
     * @return prompt for confirm save.
     */
    String confirmSaveMsg();

    /**
     * @return Failure of save of certificate validation.
     */
    String saveFailedMsg();

    /**
     * @return Successful save of certificate validation.
     */
    String saveSuccessfulMsg();
}
