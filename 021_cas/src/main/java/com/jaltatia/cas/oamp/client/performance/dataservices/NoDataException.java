package com.jaltatia.cas.oamp.client.performance.dataservices;

/**
 * Exception thrown by data service requests if no data is available
 */
public class NoDataException extends Exception
{

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1L;

}
