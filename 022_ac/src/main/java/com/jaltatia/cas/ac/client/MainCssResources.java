package com.jaltatia.cas.ac.client;

import com.google.gwt.resources.client.CssResource;

/**
 * CSS classes for the main application portal page.
 */
public interface MainCssResources extends CssResource {

    /**
     * The header titleBar background.
     */
    public String headerBackground();
    
    /**
     * The header menuBar background.
     */
    public String menuBackground();
    
    /**
     * The logo header image.
     */
    public String headerLogo();

    
    /**
     * The header title bar label for the login welcome string.
     */
    public String loginWelcomeLabel();

    /**
     * The header title bar label for the login info string.
     */
    public String loginInfoLabel();

    /**
     * The header title bar label for the application name.
     */
    public String headerApplicationPanel();

    /**
     * The header title bar for the application name.
     */
    public String headerBarApplicationName();

    
    /**
     * The style for menuBar used on the main html panel.
     */
    public String headerBarOptionsPanel();
    
    /**
     * The style for a menuBar option used on the main html panel.
     */
    public String headerBarOptionsEntry();
    
    /**
     * The style for a menuBar parent option used on the main html panel.
     */
    public String parentNavItem();
    
    /**
     * The tree navigation bar.
     */
    public String navTree();

    /**
     * The title bar menu item.
     */
    public String headerBarMenuItem();

}
