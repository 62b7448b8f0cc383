package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.i18n.client.Messages;

/**
 * Method names such as servicePrincipalName and kdcPort also appear in IwaMessages, but each
 * interface looks up its own resource keys. Text changed for one is not picked up by the other.
 */
public interface AdditionalIwaConfigMessages extends Messages {
    /**
     * The header shown above the iwa configuration settings panel.
     * 
     * @return iwa configuration settings configuration settings
     */
    String popupHeader();

    String pageHeader();

    /**
     * Used to prompt for the fully qualified service principal name. This is
     * prompted in the form of HTTP/<server FQDN>.
     * 
     * @return Text prompting user to enter service principal name
     */
    String servicePrincipalName();

    /**
     * Used to inform the user to import the keytab file
     * 
     * @return Text informing user to import the keytab file
     */
    String importKeytabLabelText();

    /**
     * The text shown next to a file field to browse and select a file that
     * should be uploaded.
     * 
     * @return File upload button text
     */
    String importKeytabButtonText();

    String kerberosRealm();

    String dnsDomain();

    String useSRVRecord();

    String kdcFqdn();

    String kdcPort();

    /**
     * The label for a button to cause the form data to be sent to upload the
     * keytab file.
     * 
     * @return Text for the button
     */
    String saveFileButtonText();
}
