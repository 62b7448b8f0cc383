package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface IwaMessages extends Messages {

    /**
     * Created once by deferred binding. Several method names also appear in
     * AdditionalIwaConfigMessages, but the two interfaces keep separate keys, so wording changed
     * in one is not picked up by the other. servicePrincipalName asks for the HTTP/<server FQDN>
     * form yet takes no argument, so no FQDN is inserted into its text.
     */
    public final static IwaMessages INSTANCE = GWT.create(IwaMessages.class);

    /**
     * The header shown above the iwa configuration settings panel.
     * 
     * @return iwa configuration settings configuration settings
     */
    String iwaPanelHeader();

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
     * @return
     */
    String importKeytabButtonText();

    /**
     * The label text shown in front of AD directory Kerberos realm input field.
     * 
     * @return Input field label text
     */
    String kerberosRealm();

    /**
     * The label text shown in front of AD directory DNS domain input field.
     * 
     * @return Input field label text
     */
    String dnsDomain();

    /**
     * The label text shown in front of AD directory Use SRV record checkbox.
     * 
     * @return check box text
     */
    String useSRVRecord();

    /**
     * The label text shown in front of AD directory KDC host name textbox.
     * 
     * @return Input field label text
     */
    String kdcFqdn();

    /**
     * The label text shown in front of AD directory KDC host port number
     * textbox.
     * 
     * @return Input field label text
     */
    String kdcPort();

    /**
     * The label text shown in top menu bar action 'Send keytab file'.
     * 
     * @return Input field label text
     */
    String sendKeytabFileButtonText();

    /**
     * The tooltip text shown for the button for IWA 'Send keytab file' and
     * 'Restart tomcat'.
     * 
     * @return Input field label text
     */
    String sendKeytabButtonTitle();
}
