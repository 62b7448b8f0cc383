/*
 * Declares the CSS classes shared across the admin client as a GWT CssResource. Each method
 * returns the class name GWT assigns to the selector of the same name in the bound stylesheet, so
 * widgets get styles through these methods rather than by literal class names.
 */
package com.jaltatia.cas.ac.client;

import com.google.gwt.resources.client.CssResource;

/**
 * Css definitions
 * 
 */
public interface CommonCssResources extends CssResource {

    String errorLabelTextStyle();
    
    String successLabelTextStyle();

    String headingLabelTextStyle();

    String promptTextBoxStyle();

    String defaultLabelTextStyle();

    String pleaseWaitPopup();

    String defaultButtonStyle();

    String buttonImgAndText();

    String pageTitleLabel();

    String pageLocationLabel();

    String pageDescriptionLabel();

    String defaultBackground();

    String nonEditable();
    
    String nonEditableFixedTextArea();

    String editable();

    String helpStyle();

    String popOverBox();

    String longWidth();

    String shortWidth();

    String defaultTextBoxStyle();
    
    String pemCertTextBoxStyle(); 

}
