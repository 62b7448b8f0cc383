package com.jaltatia.cas.oamp.client.ldapMvp.secondaryDirectory;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;

/**
 * 
 *         This interface contains all handlers for default buttons and events in
 *         the application.
 */
public interface LdapConfigSecondaryUiHandler
{
    
    /**
     * Handles click events for the modifyProvenance button on the UI.
     * 
     * @param event the <code>ClickEvent</code> instance.
     */
    void onmodifyProvenanceButtonClick(ClickEvent event);
    
    /**
     * Handles click events for the cancelServerButton on the UI.
     * 
     * @param event the <code>ClickEvent</code> instance.
     */
    void onCancelServerButtonClick(ClickEvent event);
    
    /**
     * Handles click events for the saveServerButton on the UI.
     * 
     * @param event the <code>ClickEvent</code>instance.
     */
    void onSaveServerButtonClick(ClickEvent event);
    
    /**
     * Handles click events for the testButton on the UI.
     * 
     * @param event the <code>ClickEvent</code>instance.
     */
    void onTestButtonClick(ClickEvent event);
    
    /**
     * Handle click events for the modifyAttributeMappings on the UI.
     * 
     * @param event the <code>ClickEvent</code> instance.
     */
    void onModifyAttributeMappingsButtonClick(ClickEvent event);
    
    /**
     * Handles click events for the deleteServerButton on the UI.
     * 
     * @param event the <code>ClickEvent</code> instance.
     */
    void onDeleteServerClick(ClickEvent event);
    
    /**
     * Handles value change events for the secureLdap checkbox on the UI.
     * 
     * @param event the <code>ValueChangeEvent</code> instance.
     */
    void onSecureLdapValueChanged(ValueChangeEvent<Boolean> event);
    
    /**
     * Handles click events for the certButton on the UI.
     * 
     * @param event the <code>ClickEvent</code> instance.
     */
    void onCertButtonClicked(ClickEvent event);
}
