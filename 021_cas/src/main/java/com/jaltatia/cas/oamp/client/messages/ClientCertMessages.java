package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface ClientCertMessages extends Messages {
    /**
     * Shared instance created once at interface initialisation. Every method takes no argument, so
     * translations cannot reference {0} or any other placeholder.
     */
    public final static ClientCertMessages INSTANCE = GWT.create(ClientCertMessages.class);

    /**
     * 
     * @return header for client certificate settings.
     */
    String clientSettingsHeader();

    /**
     * 
     * @return message on client certificate save failure.
     */
    String clientCertSaveFailed();

    /**
     * 
     * @return message on client certificate save success.
     */
    String clientCertSaveSuccess();

    /**
     * 
     * @return warning message displayed when user tries to modify client
     *         certificate validation while disabled from server config.
     */
    String clientCertWarningMsg();

    /**
     * 
     * @return message on retrieving of client certificate is failed.
     */
    String clientCertRetrieveFailed();
}
