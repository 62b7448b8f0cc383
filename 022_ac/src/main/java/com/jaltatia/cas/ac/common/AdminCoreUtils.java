/*
 * Derives per-application server settings from the application.name system property, which is read
 * once when the class loads and resolved to an Applications constant by long or short name.
 */
package com.jaltatia.cas.ac.common;

public final class AdminCoreUtils
{

    /**
     * When the property is unset this is null; equalsIgnoreCase(null) is false for every constant,
     * so both methods fall through to their default branch.
     */
    private static final String APPLICATION_NAME = System.getProperty( "application.name" );

    public static final String APP_AMM = "AMM";
    /**
     * Returned for Applications.AADS, so that application's cluster server type is "ACS".
     */
    public static final String APP_AADS = "ACS";
    public static final String APP_CSA = "CSA";


    private AdminCoreUtils()
    {
    }

    /**
     * @return the UUID for this server, or localUUID if none is configured for the application
     */
    public static String getServerUUID()
    {
        String serverUUID;

        // Each known application reads its own UUID property and falls back to "localUUID";
        // UNKNOWN_APP also gets "localUUID".
        switch( Applications.getApplicationName( APPLICATION_NAME ) )
        {
            case AMM:
                serverUUID = System.getProperty( "com.jaltatia.amm.server.uuid", "localUUID" );
                break;
            case AADS:
                serverUUID = System.getProperty( "com.jaltatia.acs.server.uuid", "localUUID" );
                break;
            case CSA:
                serverUUID = System.getProperty( "com.jaltatia.csa.server.uuid", "localUUID" );
                break;
            default:
                serverUUID = "localUUID";
                break;
        }

        return serverUUID;
    }

    public static String getClusterServerType()
    {
        String clusterServerType;
        switch( Applications.getApplicationName( APPLICATION_NAME ) )
        {
            case AMM:
                clusterServerType = APP_AMM;
                break;
            case AADS:
                clusterServerType = APP_AADS;
                break;
            case CSA:
                clusterServerType = APP_CSA;
                break;
            default:
                clusterServerType = "";
                break;
        }
        return clusterServerType;
    }
}
