package com.jaltatia.dawn.exchangeintegration.ews;

import microsoft.exchange.webservices.data.ExchangeCredentials;
import microsoft.exchange.webservices.data.ExchangeService;

/**
 * This class is ued to set and get default service properties for Exchange
 * service user rights and credentials
 * 
 */
public class EwsServiceProperties {
    /** The service. */
    public static ExchangeService service;

    /** The credentials. */
    public static ExchangeCredentials credentials;

    /**
     * Gets the service.
     * 
     * @return the service
     */
    public static ExchangeService getService() {
        return service;
    }

    /**
     * Sets the service.
     * 
     * @param service
     *            the new service
     */
    public static void setService(ExchangeService service) {
        // Static, process-wide holder: setting the service replaces it for every caller, and no
        // synchronization guards these fields.
        EwsServiceProperties.service = service;
    }

    /**
     * Gets the credentials.
     * 
     * @return the credentials
     */
    public static ExchangeCredentials getCredentials() {
        return credentials;
    }

    /**
     * Sets the credentials.
     * 
     * @param credentials
     *            the new credentials
     */
    public static void setCredentials(ExchangeCredentials credentials) {
        // Credentials are stored apart from the service; setting one does not change the other.
        EwsServiceProperties.credentials = credentials;
    }

    /** The user name. */
    public static String userName = "svc-account";

    /** The pass word. */
    public static String passWord = "PASSWORD_PLACEHOLDER";

    /** The domain. */
    public static String domain = "EXAMPLE";

}
