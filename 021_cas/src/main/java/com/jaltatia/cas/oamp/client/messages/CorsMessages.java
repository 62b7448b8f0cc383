package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface CorsMessages extends Messages {

    /**
     * Shared generated instance. pageHeader, pageHeaderAdmin and pageHeaderService are independent
     * keys, so each is translated on its own.
     */
    public CorsMessages INSTANCE = GWT.create(CorsMessages.class);

    /**
     * @return title for cors.
     */
    String pageHeader();
    
    /**
     * @return title for cors admin.
     */
    String pageHeaderAdmin();
    
    /**
     * @return title for cors service.
     */
    String pageHeaderService();

    /**
     * @return navigation header Cors Configuration.
     */
    String navCorsConfiguration();

    /**
     * @return navigation header Cors Admin Configuration.
     */
    String navCorsAdminConfiguration();

    /**
     * @return navigation header Cors Service Configuration.
     */
    String navCorsServiceConfiguration();
    
}
