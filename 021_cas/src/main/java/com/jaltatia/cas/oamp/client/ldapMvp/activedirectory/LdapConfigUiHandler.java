package com.jaltatia.cas.oamp.client.ldapMvp.activedirectory;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;

/**
 * The UI handler for providing callback responses for the LDAP configuration UI
 * widgets.
 * 
 * @see LdapConfigDisplay
 * 
 */
public interface LdapConfigUiHandler {

    /**
     * The handler called when the modify provenance attributes button is
     * clicked.
     * 
     * @param event the event corresponding to the button click
     */
    void onmodifyProvenanceButtonClick(ClickEvent event);

    /**
     * Called when server cancel button is clicked.
     * 
     * @param event the event corresponding to the button click
     */
    void onCancelServerButtonClick(ClickEvent event);

    /**
     * Called when synchronize save button is clicked.
     * 
     * @param event the event corresponding to the button click
     */
    void onSaveAuditButtonClick(ClickEvent event);

    /**
     * Called when server save button is clicked.
     * 
     * @param event the event corresponding to the button click
     */
    void onSaveServerButtonClick(ClickEvent event);

    /**
     * Called when the test button is clicked.
     * 
     * @param event the event corresponding to the button click
     */
    void onTestButtonClick(ClickEvent event);

    /**
     * Called when the synchronization cancel button is clicked.
     * 
     * @param event the event corresponding to the cancel button
     */
    void onCancelAuditButtonClick(ClickEvent event);

    /**
     * Called when the force update button is clicked.
     * 
     * @param event the event corresponding to the button click
     */
    void onForceUpdateButtonClick(ClickEvent event);

    /**
     * Called when the synchronization value is changed.
     * 
     * @param event the event corresponding to the change
     */
    void onSyncValueChange(ChangeEvent event);

    /**
     * Called when the synchronization repeat option is clicked.
     * 
     * @param event
     *            the event corresponding to the click
     */
    void onSyncRepeatClicked(ClickEvent event);

    /**
     * Called when the certificate button is clicked.
     * 
     * @param event the event corresponding to the button click
     */
    void onCertButtonClicked(ClickEvent event);

    /**
     * Called when the modify attribute mappings button is clicked.
     * 
     * @param event
     *            the event corresponding to the button click
     */
    void onModifyAttributeMappingsButtonClick(ClickEvent event);

    /**
     * Called when the secure LDAP checkbox changes.
     * 
     * @param event the event corresponding to the change
     */
    void onSecureLdapValueChanged(ValueChangeEvent<Boolean> event);

    /**
     * Called when the delete server button is clicked.
     * 
     * @param event the associated event
     */
    void onDeleteServerClick(ClickEvent event);
    
    
    /**
     * Called when the user changes the value of the Base DN
     * @param event
     */
    void onBaseDnChanged(ValueChangeEvent<String> event);
    /**
     * Called when the synchronization force stop button is clicked.
     * 
     * @param event the event corresponding to the button click
     */
    void onForceStopAuditButtonClick(ClickEvent event);

}
